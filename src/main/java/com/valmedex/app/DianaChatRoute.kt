/*
 * Shows the chat screen and passes it the view model given at construction, so each composition of
 * this route reuses that same view model instance.
 */
package com.valmedex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.valmedex.app.ui.chat.DianaChatScreen
import com.valmedex.app.ui.chat.DianaChatViewModel

internal class DianaChatRoute(
    private val dianaChatViewModel: DianaChatViewModel,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        DianaChatScreen(
            vm = dianaChatViewModel,
        )
    }
}
