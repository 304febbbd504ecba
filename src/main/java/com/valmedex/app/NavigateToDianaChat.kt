/*
 * Callback that pushes diana_chat above the current entry, with no pop options.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class NavigateToDianaChat(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("diana_chat")
    }
}
