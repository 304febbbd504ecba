/*
 * A no-argument callback that pushes "listings" with default navigation options.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class NavigateListings(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("listings")
    }
}
