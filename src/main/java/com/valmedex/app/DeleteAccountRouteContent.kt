/*
 * Shows the delete-account screen with the session, its view model and the current logo URL. It
 * offers two exits: a plain push of "menu", or "welcome" with WelcomeNavOptions once the screen
 * reports the deletion.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.misc.DeleteAccountScreen
import com.valmedex.app.ui.misc.DeleteAccountViewModel

internal class DeleteAccountRouteContent(
    private val session: AppSession,
    private val deleteAccountViewModel: DeleteAccountViewModel,
    private val brandingLogoUrlState: State<String?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        DeleteAccountScreen(
            session = session,
            vm = deleteAccountViewModel,
            logoUrl = brandingLogoUrlState.value,
            onBackToMenu = NavigateMenuFromDeleteAccount(navController),
            onAccountDeletedToGuest = NavigateWelcomeAction(navController),
        )
    }
}
