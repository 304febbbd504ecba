/*
 * Removes the top back-stack entry, returning to whatever screen opened email verification.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class PopBackStackFromEmailVerify(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
