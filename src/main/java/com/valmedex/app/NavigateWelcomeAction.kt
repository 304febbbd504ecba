/*
 * Pushes "welcome" with WelcomeNavOptions, so any back-stack clearing comes from those options.
 */
package com.valmedex.app

import androidx.navigation.NavHostController

internal class NavigateWelcomeAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("welcome", WelcomeNavOptions)
    }
}
