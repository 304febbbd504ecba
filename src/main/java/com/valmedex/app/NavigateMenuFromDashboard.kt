/*
 * Pushes a fresh "menu" entry with default options, so the dashboard stays beneath it.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class NavigateMenuFromDashboard(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("menu")
    }
}
