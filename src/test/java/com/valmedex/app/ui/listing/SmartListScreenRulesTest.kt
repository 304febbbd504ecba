/*
 * Renders SmartListScreen with a live session and checks that Post Listing follows the loaded
 * profile's verification flags and franchise. Between reloads the test changes the user row on the
 * server, so each state goes through the real profile load.
 */
package com.valmedex.app.ui.listing

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import com.valmedex.app.Rules
import com.valmedex.app.onServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmartListScreenRulesTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    @get:Rule
    val cleanUp = Rules.cleanUp

    @Test
    fun postListingIsEnabledOnlyWithVerifiedEmailPhoneAndFaceAndAFranchise() {
        val (user, token) = Rules.user()
        val session = Rules.session(token)
        val vm = SmartListViewModel()
        // The empty compose rule gets its content from Rules.show.
        Rules.show { SmartListScreen(session, vm, null, {}, {}) }
        // Email, phone and face flags and the profile's franchise; only the last row may post.
        val states = listOf(listOf(0, 1, 1) to "FR", listOf(1, 0, 1) to "FR", listOf(1, 1, 0) to "FR", listOf(1, 1, 1) to null, listOf(1, 1, 1) to "FR")
        // All three flags equal to 1 with a non-null franchise is the only state that should
        // enable posting.
        for ((flags, franchise) in states) {
            onServer {
                user.email_verified = flags[0]; user.phone_verified = flags[1]; user.face_verified = flags[2]; user.franchise_id = franchise
            }
            // Each state is written on the server first and then loaded into the session.
            session.loadAuthenticatedProfile()
            // The wait compares the flags as well as the franchise, so a stale profile from the
            // previous state cannot pass.
            Rules.waitFor("profile $flags $franchise") {
                session.currentUser.value.let { listOf(it?.email_verified, it?.phone_verified, it?.face_verified) } == flags &&
                    session.franchiseId.value == franchise
            }
            // The button may lie outside the visible area, so the scrollable node is scrolled to
            // it first. onNode requires exactly one scrollable node on screen.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("Post Listing"))
            val post = compose.onNodeWithText("Post Listing")
            if (franchise != null && flags.all { it == 1 }) post.assertIsEnabled() else post.assertIsNotEnabled()
        }
    }
}
