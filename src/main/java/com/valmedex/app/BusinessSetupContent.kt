/*
 * Adapts BusinessSetupScreen into a navigation destination body: the constructor keeps the
 * session, view model, logo State and controller, and each composition passes them on, with only
 * the menu callback wired.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.business.BusinessSetupScreen
import com.valmedex.app.ui.business.BusinessSetupViewModel

internal class BusinessSetupContent(
    private val session: AppSession,
    private val businessSetupViewModel: BusinessSetupViewModel,
    private val brandingLogoUrl: State<String?>,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The scope and back stack entry are not read, and the logo URL comes from State during
        // composition, so changes to it recompose this screen.
        BusinessSetupScreen(
            session = session,
            viewModel = businessSetupViewModel,
            brandingLogoUrl = brandingLogoUrl.value,
            onMenuClick = { navController.navigate("menu") },
        )
    }
}
