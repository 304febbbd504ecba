/*
 * Shows the phone verification screen with a view model, session and logo supplied at
 * construction. Finishing verification pushes the menu route, while the menu button pops the top
 * entry and returns to the screen that opened verification.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.verification.PhoneVerifyScreen
import com.valmedex.app.ui.verification.PhoneVerifyViewModel

internal class PhoneVerifyRoute(
    private val phoneVerifyViewModel: PhoneVerifyViewModel,
    private val session: AppSession,
    private val brandingLogoUrl: State<String?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The logo State is read on each composition, so a change to it recomposes this screen.
        PhoneVerifyScreen(
            viewModel = phoneVerifyViewModel,
            session = session,
            brandingLogoUrl = brandingLogoUrl.value,
            onDone = NavigateToMenuFromPhoneVerify(navController),
            onMenuClick = PopBackStackFromPhoneVerify(navController),
        )
    }
}
