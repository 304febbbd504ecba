/*
 * Callback that pushes the delete_account route above the current entry.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class NavigateToDeleteAccount(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("delete_account")
    }
}
