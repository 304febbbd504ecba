package com.valmedex.app.ui.listing

import android.graphics.Bitmap
import com.valmedex.app.Rules
import com.valmedex.app.onServer
import com.valmedex.app.api.ApiClient
import com.valmedex.app.model.CreateFullListingRequest
import com.valmedex.app.model.SmartListPayload
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class ListingsRulesTest {
    @get:Rule
    val cleanUp = Rules.cleanUp

    /**
     * Signs a fresh user in on ApiClient, then creates count listings one after another. It
     * returns the ids the server assigns; each price is the running number as text.
     */
    private fun createListings(count: Int): List<Int> {
        ApiClient.setToken(Rules.user().second)
        return (1..count).map { n ->
            runBlocking { ApiClient.apiService.createFullListing(body = CreateFullListingRequest(title = "Rules $n", price = "$n", category = "General", description = "")) }
                .body()!!.listing_id!!
        }
    }

    @Test
    fun pagesOfTwentyAdvanceOnlyAfterASuccessOneAtATimeAndResetStartsOverFromAnEmptyList() {
        // 41 listings are enough for two full pages of 20 plus one more.
        createListings(41) // removed after the test by cleanUp
        // The expected order is every listing on the server, newest first by id.
        val newest = onServer { listings.map { it["id"] as Int } }.sortedDescending()
        val vm = ListingsViewModel()
        val ids = { vm.listings.value.map { it.id } }
        // Each load waits until the view model is idle, so the asserts see the finished page.
        fun load(reset: Boolean = false) = vm.loadListings(reset).also { Rules.waitFor { !vm.isLoading.value } }
        load(reset = true)
        assertEquals(newest.take(20), ids())
        load()
        assertEquals(newest.take(40), ids())
        // A failed page shows an error and leaves the list as it was.
        Rules.answering("index.php", 500, "{}") { load() }
        assertEquals("Failed to load listings.", vm.errorMessage.value)
        // The failure did not advance the page counter: the next load brings page 3, giving 60,
        // not page 4.
        assertEquals(newest.take(40), ids())
        load()
        assertEquals(newest.take(60), ids())
        vm.loadListings() // page 4 is still on its way when the reset comes
        // A reset empties the list at once, before any reply arrives.
        vm.loadListings(reset = true)
        assertEquals(emptyList<Int>(), ids())
        settle(vm)
        // Only page 1 is shown after settling, so the late page-4 reply was not appended after the
        // reset.
        assertEquals(newest.take(20), ids())
        vm.loadListings()
        vm.loadListings() // asked again while page 2 is on its way
        settle(vm)
        // The second request was dropped while page 2 was in flight; otherwise page 3 would also
        // have been added and there would be 60 ids.
        assertEquals(newest.take(40), ids())
    }

    /** Runs the main looper until no call of ApiClient is on its way and [vm] has taken every reply. */
    private fun settle(vm: ListingsViewModel) {
        // Reads ApiClient's private static field retrofit by reflection to reach OkHttp's
        // dispatcher. Renaming that field breaks this helper.
        val retrofit = ApiClient.javaClass.getDeclaredField("retrofit").apply { isAccessible = true }.get(null) as Retrofit
        // isLoading alone does not show whether an outdated call is still running, so the
        // dispatcher must report no running calls first.
        Rules.waitFor("the calls") { (retrofit.callFactory() as OkHttpClient).dispatcher.runningCallsCount() == 0 }
        Rules.waitFor { !vm.isLoading.value }
    }

    @Test
    fun detailRefusesIdsBelowOneAndKeepsTheShownListingWhenTheServerRefuses() {
        val id = createListings(1).single()
        val vm = ListingDetailViewModel()
        // Loads the id, waits, and returns the error text; an empty string means the load
        // succeeded.
        fun load(id: Int) = vm.loadListing(id).also { Rules.waitFor { !vm.isLoading.value } }.let { vm.errorMessage.value }
        assertEquals("", load(id))
        // Id 0 is refused with its own text, separate from "not found".
        assertEquals("Invalid listing id.", load(0))
        // Int.MAX_VALUE is a valid id that no listing has.
        assertEquals("Listing not found.", load(Int.MAX_VALUE))
        // A canned reply that the view model cannot use gives the generic text.
        assertEquals("Unable to load listing.", Rules.answering("index.php", 200, """{"listing":{"id":7,"title":"Other"}}""") { load(7) })
        // After three failed loads, the listing from the first load is still shown.
        assertEquals(id, vm.listing.value?.id)
    }

    @Test
    fun analyzeKeepsOnlyItsOwnUploadedPathMapsAnAnalysisReplyAndReportsAFailedAnalysis() {
        val vm = SmartListViewModel()
        val photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        // Analyses with fixed coordinates and place text, and waits until the analysis ends.
        fun analyze() = vm.analyzeImage(photo, 1.5, 2.5, "1 Main St", "Town", null, null).also { Rules.waitFor { !vm.isAnalyzing.value } }
        analyze()
        val uploaded = vm.uploadedImagePath.value
        // The kept path is the server's base URL, then uploads/, then the name of a file the
        // server actually stored.
        assertTrue(uploaded, onServer { uploaded.removePrefix(baseUrl + "uploads/") in uploads })
        assertTrue(vm.analysisResult.value!!.suggested_price.isNotBlank())

        val analysis = """{"ok":true,"analysis":{"category":"Art","title":"Oil painting","price":"1200","description":"Framed","confidence":0.7,"questions":["Signed?"]}}"""
        Rules.answering("index.php", 200, analysis) { analyze() }
        assertEquals(SmartListPayload("Art", "Oil painting", "Framed", "1200", confidence = 0.7, questions = listOf("Signed?")), vm.analysisResult.value)

        // The canned replies nest: the upload reports success false while the analysis call fails
        // with 500.
        Rules.answering("upload-listing-image.php", 200, """{"success":false,"image_path":"x.jpg"}""") {
            Rules.answering("index.php", 500, "{}") { analyze() }
        }
        assertEquals("AI analysis failed. You can still fill in details manually.", vm.errorMessage.value)
        // The result from the previous run is cleared rather than kept.
        assertNull(vm.analysisResult.value)
        // The earlier uploaded path is cleared too, and x.jpg from the refused upload is not kept.
        assertEquals("", vm.uploadedImagePath.value)
    }

    @Test
    fun createListingShowsTheServersRefusalAndOnSuccessSendsTheLocationFlagAndContact() {
        val (user, token) = Rules.user()
        ApiClient.setToken(token)
        val vm = SmartListViewModel()
        fun create(title: String) {
            // Among these arguments, "FR", true, "Ann" and "+200" are what the server row must
            // hold as franchise_id, show_location, contact_name and contact_number.
            vm.createListing(title, "900", "Art", "Vase", "", "FR", null, null, "Main St", true, "o@rules.test", "+100", "Ann", "+200",
                null, null, null, null, null, null, null, null, null, null, null, null)
            Rules.waitFor { !vm.isSubmitting.value }
        }
        // The server refuses a blank title, its text is shown, and listingCreated stays false.
        create(" ")
        assertEquals("A title is required.", vm.errorMessage.value)
        assertFalse(vm.listingCreated.value)
        create("Vase")
        assertTrue(vm.listingCreated.value)
        assertEquals("Listing created successfully!", vm.successMessage.value)
        val row = onServer { listings.last { it["owner_id"] == user.id } }
        // The true flag arrives on the server as 1.
        assertEquals(listOf(1, "+200", "Ann", "FR"), listOf("show_location", "contact_number", "contact_name", "franchise_id").map { row[it] })
    }
}
