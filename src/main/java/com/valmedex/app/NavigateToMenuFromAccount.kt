/*
 * Pushes a new menu entry rather than popping, so account stays beneath it.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class NavigateToMenuFromAccount(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("menu")
    }
}
