/*
 * Shows the welcome screen with two forward actions: continuing with email pushes the auth route,
 * and asking Diana pushes diana_chat. Both routes are pushed above welcome on the back stack.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.ui.auth.WelcomeScreen

internal class WelcomeRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        WelcomeScreen(
            onContinueWithEmail = NavigateToAuth(navController),
            onAskDiana = NavigateToDianaChat(navController),
        )
    }
}
