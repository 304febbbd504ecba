package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AddDeviceRouteContent(
    private val session: com.valmedex.app.session.AppSession,
    private val brandingLogoUrlState: State<String?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        com.valmedex.app.ui.misc.AddDeviceScreen(
            session = session,
            logoUrl = brandingLogoUrlState.value,
            onBack = NavigateMenuFromAddDevice(navController),
        )
    }
}
