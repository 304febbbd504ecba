/*
 * Supplies the ViewDomainsScreen body for a navigation destination; each composition reads the
 * logo State, so logo changes recompose it, and the menu callback navigates by route through the
 * injected controller.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.domain.DomainViewModel
import com.valmedex.app.ui.domain.ViewDomainsScreen

/**
 * The instance is itself the composable content lambda, so it can be passed directly wherever
 * destination content of this signature is expected.
 */
internal class ViewDomainsContent(
    private val session: AppSession,
    private val domainViewModel: DomainViewModel,
    private val brandingLogoUrl: State<String?>,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // onMenuClick pushes "menu" with no pop options, so this entry remains on the stack.
        ViewDomainsScreen(
            session = session,
            viewModel = domainViewModel,
            brandingLogoUrl = brandingLogoUrl.value,
            onMenuClick = { navController.navigate("menu") },
        )
    }
}
