/*
 * Renders ViewOffersScreen as a navigation destination body, handing it the session, domain view
 * model and current logo URL, with menu taps routed to the "menu" destination.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.domain.DomainViewModel
import com.valmedex.app.ui.domain.ViewOffersScreen

internal class ViewOffersContent(
    private val session: AppSession,
    private val domainViewModel: DomainViewModel,
    private val brandingLogoUrl: State<String?>,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // No launchSingleTop or popUpTo is set, so each menu tap adds another "menu" entry above
        // this one.
        ViewOffersScreen(
            session = session,
            viewModel = domainViewModel,
            brandingLogoUrl = brandingLogoUrl.value,
            onMenuClick = { navController.navigate("menu") },
        )
    }
}
