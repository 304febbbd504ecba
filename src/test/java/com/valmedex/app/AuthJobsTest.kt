/*
 * Drives the app's sign-in flows end to end under Robolectric. Each test makes its account over
 * the stub server's HTTP API, then starts MainActivity with or without a saved token through
 * launchApp. It then finds, types into and clicks Compose nodes by their text through the shared
 * ComposeTestRule helpers. Server state is read or changed mid-test through onServer, so a test
 * can break a request on purpose, such as by removing a token, and then repair it. storedToken
 * reads back what the app saved in TokenStore, which lets the tests check that sign-in saves a
 * token and that logout or deletion clears it.
 */
package com.valmedex.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ApplicationProvider
import com.valmedex.app.session.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1-4, 24 and 25 of /work/shared/JOBS.md: start, sign in, register, delete account, logout. */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    /**
     * The rule is empty because launchApp starts MainActivity itself through ActivityScenario; the
     * rule only reaches whatever Compose content that activity shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter rather than a stored value, so each read sees the token as saved at that moment,
     * after the app has saved or cleared it.
     */
    private val storedToken get() = TokenStore.getInstance(ApplicationProvider.getApplicationContext()).token

    @Test
    fun job01_startLoggedOut_showsWelcomeWithEmailAndDiana() {
        // A null token clears any saved token, so the welcome screen appears rather than the
        // desktop.
        launchApp(null).use {
            compose.text("Welcome to Valmedex")
            compose.node(hasText("Continue with Email") and hasClickAction())
            compose.node(hasText("Ask Diana") and hasClickAction())
        }
    }

    @Test
    fun job02_startLoggedIn_opensDesktopWithProfileAndFirstOwnedFranchise() {
        val user = TestUser.register()
        val franchise = unique("fr")
        user.createFranchise(franchise)
        // Clears the user's current franchise on the server, so the desktop can only show the
        // franchise name by falling back to the first franchise the user owns.
        onServer { user.record.franchise_id = null }
        launchApp(user.token).use {
            compose.text("All Listings")
            compose.text(franchise)
            compose.openMenuRow("Account")
            compose.text("Email: ${user.email}")
            compose.text("Full Name: ${user.fullname}")
        }
    }

    @Test
    fun job03_signIn_wrongPasswordShowsServerError_thenSavesTokenAndOpensDesktopWithoutWelcome() {
        val user = TestUser.register()
        launchApp(null).use {
            compose.click("Continue with Email")
            compose.type("Email", user.email)
            // The account exists and only the password is wrong, so the expected reply is the
            // server's invalid-credentials message.
            compose.type("Password", "not-${user.password}")
            compose.click("Sign In")
            compose.text("Invalid email or password.")
            // Clearing comes first because performTextInput adds to what the field holds, so
            // typing the right password would otherwise follow the wrong one.
            compose.text("Password").performTextClearance()
            compose.type("Password", user.password)
            compose.click("Sign In")
            compose.text("Connected")
            val token = storedToken!!
            // Checks that the saved token is one the server maps to this user's id, not just any
            // non-null value.
            assertEquals(user.record.id, onServer { tokens[token] })
            val activity = it.activity()
            // Finishing the activity on back shows that the sign-in screens are not kept behind
            // the desktop.
            it.pressBack()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun job04_register_createsAccountThenDuplicateEmailShowsServerError() {
        val tag = unique("reg")
        launchApp(null).use {
            compose.click("Continue with Email")
            compose.click("Create an account")
            compose.type("Username", tag)
            compose.type("Full Name", "Reg $tag")
            compose.type("Email", "$tag@jobs.test")
            compose.type("Phone", "+15550001")
            compose.type("Password", "pw-$tag")
            compose.click("Create Account")
            compose.text("Account created! Please sign in.")
            // single fails if this email was stored zero times or more than once, so one
            // registration must make exactly one account.
            val stored = onServer { users.single { it.email == "$tag@jobs.test" } }
            assertEquals(listOf(tag, "Reg $tag", "+15550001"), listOf(stored.username, stored.fullname, stored.phone))
            // The form is submitted again without retyping, which relies on it still holding the
            // values just entered, so the same email meets the server's duplicate check.
            compose.click("Create an account")
            compose.click("Create Account")
            compose.text("An account with $tag@jobs.test already exists.")
        }
    }

    @Test
    fun job24_deleteAccount_serverFailureShowsMessage_thenDeletesAndReturnsToWelcome() {
        val user = TestUser.register()
        val token = user.token
        launchApp(token).use {
            compose.openMenuRow("Delete Account")
            val id = user.record.id
            // Removing the token makes the server reject the delete request, which the app has to
            // report; the id read above lets the token be put back afterwards.
            onServer { tokens.remove(token) }
            compose.click("Delete My Account")
            compose.text("Failed to delete account. Please contact support.")
            // Maps the same token to the same user id again, so the second attempt is authorised.
            onServer { tokens[token] = id }
            compose.click("Delete My Account")
            compose.text("Welcome to Valmedex")
            assertTrue(onServer { users.none { it.email == user.email } })
            // Deleting the account must also drop the token the app saved.
            assertNull(storedToken)
            val activity = it.activity()
            it.pressBack()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun job25_logoutFromMenu_clearsSessionAndBackDoesNotReturn() {
        val user = TestUser.register()
        launchApp(user.token).use {
            compose.text("Connected")
            compose.openMenuRow("Logout")
            compose.text("Welcome to Valmedex")
            assertNull(storedToken)
            val activity = it.activity()
            it.pressBack()
            assertTrue(activity.isFinishing)
        }
    }
}
