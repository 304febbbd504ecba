/*
 * Callback that pushes the verify_face route, with no pop or single-top options.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class NavigateToVerifyFace(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("verify_face")
    }
}
