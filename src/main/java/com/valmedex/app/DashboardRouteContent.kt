/*
 * Shows the dashboard with the session, its view model and the current logo URL. It also supplies
 * four navigation callbacks that all wrap the same NavHostController. Nothing navigates during
 * composition; each callback pushes its route only when DashboardScreen calls it.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.dashboard.DashboardScreen
import com.valmedex.app.ui.dashboard.DashboardViewModel

internal class DashboardRouteContent(
    private val session: AppSession,
    private val dashboardViewModel: DashboardViewModel,
    private val brandingLogoUrlState: State<String?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        DashboardScreen(
            session = session,
            vm = dashboardViewModel,
            logoUrl = brandingLogoUrlState.value,
            onOpenMenu = NavigateMenuFromDashboard(navController),
            onOpenListing = OpenListingDetail(navController),
            onOpenSmartFeed = NavigateSmartList(navController),
            onOpenAllListings = NavigateListings(navController),
        )
    }
}
