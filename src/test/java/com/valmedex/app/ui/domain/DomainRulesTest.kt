package com.valmedex.app.ui.domain

import com.valmedex.app.Rules
import com.valmedex.app.onServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DomainRulesTest {
    @get:Rule
    val cleanUp = Rules.cleanUp
    /**
     * Waits on the main looper until the view model's one loading flag clears.
     */
    private val vm = DomainViewModel()
    private fun done() = Rules.waitFor { !vm.isLoading.value }

    @Test
    fun appraisalKeepsTheServersReplyAndARefusedDomainClearsTheOldResult() {
        val (user, token) = Rules.user()
        Rules.session(token)
        // The name goes in mixed case and comes back lower-case in the kept result, along with the
        // asking price.
        vm.appraiseDomain("Rules-${user.id}.com", "5000", "1000").also { done() }
        // The view model's error text is the failure message, so a refused appraisal shows why it
        // failed.
        assertEquals(vm.errorMessage.value, "rules-${user.id}.com", vm.appraisalResult.value?.get("domain_name"))
        assertEquals("5000", vm.appraisalResult.value?.get("asking_price"))
        // The server refuses this name. The error replaces the earlier result, which is cleared
        // rather than left on screen.
        vm.appraiseDomain("not a domain!", "", "").also { done() }
        assertEquals("Appraisal failed.", vm.errorMessage.value)
        assertNull(vm.appraisalResult.value)
    }

    @Test
    fun myOffersListTheCallersDomainsAndNeedASignIn() {
        val (user, token) = Rules.user()
        Rules.session(token)
        // The row is added straight to the server's store without a status, yet the offer comes
        // back as "listed", so a default is filled in on the way back.
        onServer { domains += mutableMapOf<String, Any?>("id" to user.id, "domain_name" to "mine-${user.id}.io", "owner_id" to user.id) }
        vm.loadDomainOffers().also { done() }
        assertEquals(listOf("mine-${user.id}.io" to "listed"), vm.domainOffers.value.map { it["domain_name"] to it["status"] })
        // Once signed out, the offers call fails with the fixed text.
        Rules.session(null)
        vm.loadDomainOffers().also { done() }
        assertEquals("Failed to load domain offers.", vm.errorMessage.value)
    }
}
