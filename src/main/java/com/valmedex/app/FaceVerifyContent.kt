/*
 * Renders FaceVerifyScreen as a navigation destination body, forwarding the view model, session
 * and current logo URL, and mapping its two callbacks onto the injected NavHostController.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.verification.FaceVerifyScreen
import com.valmedex.app.ui.verification.FaceVerifyViewModel

/**
 * Face verification screen.
 */
internal class FaceVerifyContent(
    private val faceVerifyViewModel: FaceVerifyViewModel,
    private val session: AppSession,
    private val brandingLogoUrl: State<String?>,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Completion pushes "menu" on top of this entry, while onMenuClick instead pops back to
        // whatever entry lies beneath, so the two leave the back stack in different shapes.
        FaceVerifyScreen(
            viewModel = faceVerifyViewModel,
            session = session,
            brandingLogoUrl = brandingLogoUrl.value,
            onDone = { navController.navigate("menu") },
            onMenuClick = { navController.popBackStack() },
        )
    }
}
