/*
 * Wraps ListDomainsScreen as the body of a navigation destination, passing the session, domain
 * view model and the logo URL read from State at composition time, and routing the menu callback
 * through the controller.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.domain.DomainViewModel
import com.valmedex.app.ui.domain.ListDomainsScreen

internal class ListDomainsContent(
    private val session: AppSession,
    private val domainViewModel: DomainViewModel,
    private val brandingLogoUrl: State<String?>,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * The scope and back stack entry parameters only match the destination content signature and
     * are never read here.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // onMenuClick pushes "menu" without popping, leaving this screen underneath.
        ListDomainsScreen(
            session = session,
            viewModel = domainViewModel,
            brandingLogoUrl = brandingLogoUrl.value,
            onMenuClick = { navController.navigate("menu") },
        )
    }
}
