package com.valmedex.app.session

import com.valmedex.app.Rules
import com.valmedex.app.onServer
import com.valmedex.app.api.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSessionRulesTest {
    @get:Rule
    val cleanUp = Rules.cleanUp

    @Test
    fun profileFranchiseIsTheTrimmedOwnIdElseTheFirstListedAndAChosenKeyIsDropped() {
        // A blank franchise_id counts as none, so the session falls back to the first of the
        // franchises listed for the user.
        val (user, token) = Rules.user(franchise = "   ")
        val listed = listOf("FA-${user.id}", "FB-${user.id}").onEach { Rules.franchise(it, user.id) }
        val s = Rules.session(token)
        // A key set before loading must be gone afterwards, because loading the profile drops the
        // chosen franchise key.
        s.setFranchiseKey("chosen")
        s.loadAuthenticatedProfile()
        Rules.waitFor("the first listed franchise") { s.franchiseId.value == listed[0] }
        assertEquals(listed, s.availableFranchises.value)
        assertNull(s.franchiseKey.value)

        // onServer edits the server's user row directly, so the next load sees the padded id and
        // has to trim it.
        onServer { user.franchise_id = " F-own " }
        s.loadAuthenticatedProfile()
        Rules.waitFor("the trimmed own franchise") { s.franchiseId.value == "F-own" }
    }

    @Test
    fun logoutAndLoadingAfterTheTokenIsGoneClearTokenUserAndFranchises() {
        val (user, token) = Rules.user(franchise = "FX")
        Rules.franchise("FL-${user.id}", user.id)
        // Both sessions start from the same stored token, so b's logout leaves a with nothing to
        // load.
        val (a, b) = Rules.session(token) to Rules.session(token)
        listOf(a, b).forEach { it.loadAuthenticatedProfile() }
        Rules.waitFor("both profiles") { listOf(a, b).all { it.availableFranchises.value.isNotEmpty() } }
        listOf(a, b).forEach { it.setFranchiseKey("key") }

        b.logout()
        a.loadAuthenticatedProfile() // the stored token is gone, so this clears without asking the server
        for (s in listOf(a, b)) {
            assertFalse(s.isLoggedIn.value)
            assertNull(s.currentUser.value)
            assertNull(s.franchiseId.value)
            assertNull(s.franchiseKey.value)
            assertEquals(emptyList<String>(), s.availableFranchises.value)
        }
        // A fresh AppSession built afterwards starts logged out, which shows the token is gone
        // from storage and not just from memory.
        assertFalse(AppSession(RuntimeEnvironment.getApplication()).isLoggedIn.value)
        // A direct call through ApiClient gets 401, so no usable token is left there either.
        assertEquals(401, runBlocking { ApiClient.apiService.currentUser() }.code())
    }
}
