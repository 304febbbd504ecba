/*
 * Shows the account screen for its destination and binds each screen callback to a small function
 * object that drives the shared NavHostController. The logout callback also ends the session
 * before it moves to the welcome route. The invoke parameters mirror the scope and back-stack
 * entry that Navigation Compose hands to a destination's content.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.account.AccountScreen

internal class AccountRoute(
    private val session: AppSession,
    private val brandingLogoUrl: State<String?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The logo State is read during composition, so a new value recomposes this screen, and a
        // null value is passed through as is.
        AccountScreen(
            session = session,
            logoUrl = brandingLogoUrl.value,
            onBack = NavigateToMenuFromAccount(navController),
            onOpenEmailVerify = NavigateToVerifyEmail(navController),
            onOpenPhoneVerify = NavigateToVerifyPhone(navController),
            onOpenFaceVerify = NavigateToVerifyFace(navController),
            onOpenDeleteAccount = NavigateToDeleteAccount(navController),
            onLoggedOut = LogoutAndNavigateToWelcome(session, navController),
        )
    }
}
