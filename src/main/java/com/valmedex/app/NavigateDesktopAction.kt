package com.valmedex.app

import androidx.navigation.NavHostController

/**
 * Invoking pushes "desktop" with the options in NavigateClearingWelcome, so this route's back-stack
 * handling follows whatever that builder sets.
 */
internal class NavigateDesktopAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("desktop", NavigateClearingWelcome)
    }
}
