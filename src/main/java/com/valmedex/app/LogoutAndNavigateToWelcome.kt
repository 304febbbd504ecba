/*
 * Ends the session first, then opens welcome with options that pop up to destination id 0
 * inclusive.
 */
package com.valmedex.app

import androidx.navigation.NavHostController
import com.valmedex.app.session.AppSession

internal class LogoutAndNavigateToWelcome(
    private val session: AppSession,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        session.logout()
        navController.navigate("welcome", WelcomeNavOptions)
    }
}
