/*
 * Removes the top back-stack entry, returning to whatever screen opened phone verification.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class PopBackStackFromPhoneVerify(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
