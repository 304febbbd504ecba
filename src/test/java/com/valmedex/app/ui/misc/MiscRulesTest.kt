package com.valmedex.app.ui.misc

import com.valmedex.app.Rules
import com.valmedex.app.onServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MiscRulesTest {
    @get:Rule
    val cleanUp = Rules.cleanUp

    @Test
    fun deleteAccountRefusedByTheServerShowsTheSupportMessageAndKeepsTheSession() {
        val (user, token) = Rules.user()
        val session = Rules.session(token)
        onServer { tokens.remove(token) } // the server no longer knows the session
        val vm = DeleteAccountViewModel()
        var deleted = 0
        // deleted counts calls to the success callback, which must not run when the delete is
        // refused.
        vm.deleteAccount(session) { deleted++ }
        Rules.waitFor { !vm.isLoading.value }
        assertEquals("Failed to delete account. Please contact support.", vm.errorMessage.value)
        assertFalse(vm.deleted.value)
        assertEquals(0, deleted)
        // The app keeps its session and the user row stays on the server, so a refused delete
        // changes nothing on either side.
        assertTrue(session.isLoggedIn.value)
        assertTrue(onServer { user in users })
    }

    @Test
    fun addFranchiseShowsTheServersRefusalOrTheFallbackAndNeverCallsOnSuccess() {
        val (user, token) = Rules.user()
        // This id is registered to the user beforehand, so creating it again is refused as taken.
        val taken = "FR-${user.id}"
        Rules.franchise(taken, user.id)
        val vm = AddFranchiseViewModel()
        var created = 0
        fun create(id: String, token: String?): String {
            Rules.session(token)
            vm.createFranchise(id, "Name", "Owner", "o@rules.test", "+1") { created++ }
            Rules.waitFor { !vm.isLoading.value }
            return vm.errorMessage.value
        }
        // The server's refusal text is shown unchanged.
        assertEquals("The franchise ID $taken is already taken.", create(taken, token))
        // With no session the call fails, and the fixed fallback text is shown instead.
        assertEquals("Failed to create franchise.", create("$taken-new", null))
        assertEquals(0, created)
        // Neither attempt leaves a success message.
        assertEquals("", vm.successMessage.value)
    }
}
