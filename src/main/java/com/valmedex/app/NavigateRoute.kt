/*
 * Pushes whatever route string the caller gives; navigate throws if no destination matches it.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class NavigateRoute(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(route: String) {
        navController.navigate(route)
    }
}
