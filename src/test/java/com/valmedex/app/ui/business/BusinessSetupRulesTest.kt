package com.valmedex.app.ui.business

import android.graphics.Bitmap
import com.valmedex.app.Rules
import com.valmedex.app.model.FranchiseBranding
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessSetupRulesTest {
    @get:Rule
    val cleanUp = Rules.cleanUp

    @Test
    fun savedBrandingLoadsBackFieldForFieldAndAnUnknownFranchiseErrorsWithoutLosingIt() {
        val (user, token) = Rules.user()
        val fid = "BR-${user.id}"
        Rules.franchise(fid, user.id)
        // Signs in with the owner's token so that the save and load calls are authorised.
        Rules.session(token)
        val vm = BusinessSetupViewModel()
        // Load and save use separate flags, so the wait covers both.
        fun done() = Rules.waitFor { !vm.isLoading.value && !vm.isSaving.value }
        fun save(id: String) = vm.saveBranding(id, "Acme", "Best", "#111111", "#222222", "#333333", "c@rules.test", "+1", "acme.test", "Art", "Sell", "Shop").also { done() }
        save(fid)
        assertEquals("", vm.errorMessage.value)
        assertEquals("Business settings saved!", vm.successMessage.value)
        vm.loadBranding(fid).also { done() }
        // The two nulls are fields that the save did not send.
        val saved = FranchiseBranding(fid, "Acme", "Best", null, null, "#111111", "#222222", "#333333", "c@rules.test", "+1", "acme.test", "Art", "Sell", "Shop")
        assertEquals(saved, vm.branding.value)

        val unknown = "nope-${user.id}"
        vm.loadBranding(unknown).also { done() }
        assertEquals("Unknown franchise: '$unknown'.", vm.errorMessage.value)
        vm.uploadLogo(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), unknown).also { done() }
        assertEquals("Logo upload failed.", vm.errorMessage.value)
        // The refused save and load leave branding as it was loaded for fid, so a failure does not
        // blank the form.
        save(unknown)
        assertEquals("Unknown franchise: '$unknown'.", vm.errorMessage.value)
        assertEquals(saved, vm.branding.value)
    }
}
