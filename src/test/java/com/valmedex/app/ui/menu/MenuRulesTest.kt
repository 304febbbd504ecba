/*
 * Checks that MenuScreen's verify rows follow the loaded user's flags, both before and after the
 * profile arrives.
 */
package com.valmedex.app.ui.menu

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.valmedex.app.Rules
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuRulesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val cleanUp = Rules.cleanUp

    @Test
    fun verifyRowsShowUntilTheLoadedUsersFlagIsExactlyOne() {
        // An email flag of 2 shows that only the value 1 counts as verified, not any non-zero
        // value.
        val (_, token) = Rules.user(email = 2, phone = 1, face = 0)
        val session = Rules.session(token)
        Rules.show { MenuScreen(session, onNavigate = {}, onDismiss = {}) }
        // No profile is loaded yet, so all three rows show.
        listOf("Verify Email", "Verify Phone", "Verify Face").forEach { compose.onNodeWithText(it).assertExists() }
        session.loadAuthenticatedProfile()
        Rules.waitFor("the profile") { session.currentUser.value != null }
        compose.onNodeWithText("Verify Email").assertExists()
        // Only the phone flag equals 1, so only its row is hidden.
        compose.onNodeWithText("Verify Phone").assertDoesNotExist()
        compose.onNodeWithText("Verify Face").assertExists()
    }
}
