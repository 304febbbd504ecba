/*
 * Callback that pushes the auth route onto the back stack.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class NavigateToAuth(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("auth")
    }
}
