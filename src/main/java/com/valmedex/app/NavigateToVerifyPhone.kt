/*
 * Callback that pushes the verify_phone route, with no pop or single-top options.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class NavigateToVerifyPhone(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("verify_phone")
    }
}
