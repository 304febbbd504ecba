/*
 * Shows the add-device screen. It passes in the shared session, the current branding logo URL, and
 * a back callback that pushes "menu" onto the back stack.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.misc.AddDeviceScreen

internal class AddDeviceRouteContent(
    private val session: AppSession,
    private val brandingLogoUrlState: State<String?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        AddDeviceScreen(
            session = session,
            logoUrl = brandingLogoUrlState.value,
            onBack = NavigateMenuFromAddDevice(navController),
        )
    }
}
