/*
 * Pushes a new menu entry, leaving email verification beneath it on the stack.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class NavigateToMenuFromEmailVerify(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("menu")
    }
}
