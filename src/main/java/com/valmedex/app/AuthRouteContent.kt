/*
 * Shows the sign-in screen with the AuthViewModel and session held by this object. It also gives
 * AuthScreen a callback that moves to "desktop".
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.auth.AuthScreen
import com.valmedex.app.ui.auth.AuthViewModel

internal class AuthRouteContent(
    private val authViewModel: AuthViewModel,
    private val session: AppSession,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        AuthScreen(
            vm = authViewModel,
            session = session,
            onOpenDesktop = NavigateDesktopAction(navController),
        )
    }
}
