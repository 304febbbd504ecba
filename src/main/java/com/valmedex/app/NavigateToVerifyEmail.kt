/*
 * Callback that pushes the verify_email route, with no pop or single-top options.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class NavigateToVerifyEmail(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("verify_email")
    }
}
