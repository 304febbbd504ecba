/*
 * Supplies the body of a navigation destination: each composition renders AddFranchiseScreen with
 * the injected session and view model, reads the current logo URL and turns the screen's callbacks
 * into navigation calls.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.misc.AddFranchiseScreen
import com.valmedex.app.ui.misc.AddFranchiseViewModel

/** Add Franchise screen. */
internal class AddFranchiseContent(
    private val session: AppSession,
    private val addFranchiseViewModel: AddFranchiseViewModel,
    private val brandingLogoUrl: State<String?>,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Reading brandingLogoUrl.value inside composition subscribes this destination to the
        // State, so a new URL recomposes the screen; the profile load is started before navigating
        // to "business_setup".
        AddFranchiseScreen(
            session = session,
            viewModel = addFranchiseViewModel,
            brandingLogoUrl = brandingLogoUrl.value,
            onMenu = { navController.navigate("menu") },
            onOpenBusinessProfile = {
                session.loadAuthenticatedProfile()
                navController.navigate("business_setup")
            },
        )
    }
}
