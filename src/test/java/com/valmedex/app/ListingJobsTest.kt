/*
 * Exercises the desktop, listings, listing detail, map and smart-list screens, as well as the
 * franchise logo in the top bar. Data are made beforehand with TestUser over the stub's API, and
 * the app is then launched with that user's token. Outcomes are checked both on screen and in the
 * server's rows through onServer. Some tests swap in other collaborators for their length:
 * Rules.answering makes an endpoint fail, a custom Coil ImageLoader records the URLs it loads, and
 * Robolectric shadows provide camera results, gallery bytes and permission grants.
 */
package com.valmedex.app

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.EventListener
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.valmedex.app.api.ApiClient
import com.valmedex.app.model.UploadImageRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.util.Collections
import javax.imageio.ImageIO

/** Jobs 5, 6 and 8-11 of /work/shared/JOBS.md: desktop, branding logo, listings, detail, map, smart list. */
@RunWith(RobolectricTestRunner::class)
class ListingJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun job05_desktop_showsNewestListingsAndConnection_opensDetailSmartListListingsAndMenu_showsNotConnectedWhenServerFails() {
        val user = TestUser.register()
        val title = unique("Desk ")
        user.createListing(title, category = "Desk category")
        launchApp(user.token).use {
            compose.text("Connected")
            // Matches a clickable node, so the listing row itself is tapped rather than some plain
            // copy of the title.
            compose.node(hasText(title) and hasClickAction()).performClick()
            compose.text("Category: Desk category")
            it.pressBack()
            compose.click("Smart List")
            compose.text("Take a photo and the AI fills in the listing for you.")
            it.pressBack()
            compose.click("All Listings")
            // Load more appearing shows that the Listings screen has loaded its first page.
            compose.text("Load more")
            it.pressBack()
            compose.node(hasContentDescription("Menu") and hasClickAction()).performClick()
            compose.text("Marketplace Menu")
            compose.waitGone("Connected") // the desktop has left, so going back checks the connection again
            // The main endpoint fails only inside this block, so going back to the desktop
            // triggers a fresh connection check that must now report failure.
            Rules.answering("index.php", 500, "{}") { _ ->
                it.pressBack()
                compose.text("Not connected")
            }
        }
    }

    @Test
    fun job06_brandingLogo_franchiseLogoFromBrandingIsLoadedIntoTheTopBar() {
        val user = TestUser.register()
        val franchise = unique("logo")
        user.createFranchise(franchise)
        // The logo is uploaded as the user under the franchise id; the image_path that comes back
        // is the exact URL the top bar is expected to load.
        val upload = api(user.token) {
            ApiClient.apiService.uploadLogo(UploadImageRequest(picture(Color.RED).jpegBase64(), "jpg", franchise))
        }
        val logoUrl = upload.body()!!.image_path!!
        // Synchronized because Coil may call the listener off the test thread.
        val loaded = Collections.synchronizedList(mutableListOf<String>())
        // Replaces the process-wide image loader with one that records the data of each successful
        // request, so the test sees that the logo really loaded, not just that an image node
        // exists.
        Coil.setImageLoader(ImageLoader.Builder(ApplicationProvider.getApplicationContext()).eventListener(object : EventListener {
            override fun onSuccess(request: ImageRequest, result: SuccessResult) { loaded += request.data.toString() }
        }).build())
        try {
            launchApp(user.token).use {
                compose.text(franchise)
                // waitForIdle inside the condition lets composition and image loading move on
                // between polls.
                compose.waitUntil(15_000) { compose.waitForIdle(); logoUrl in loaded }
            }
        } finally {
            // Restores Coil's default loader, so later tests do not inherit the recording one.
            Coil.reset()
        }
    }

    @Test
    fun job08_listings_pagesOfTwentyAndLoadMoreAppendsPageTwo_rowOpensDetail() {
        val user = TestUser.register()
        val tag = unique("Page ")
        // 21 listings are one more than a page of 20; the zero-padded numbers keep the names
        // distinct and of equal width.
        for (n in 1..21) user.createListing("$tag %02d".format(n), description = "About $tag %02d".format(n))
        launchApp(user.token).use {
            compose.openMenuRow("Listings")
            // Newest first: listing 21 heads page one and 02 ends it, which leaves 01 for page
            // two.
            compose.text("$tag 21")
            compose.text("Load more")
            compose.text("$tag 02")
            // missing scrolls the list all the way through, which proves 01 is not loaded yet
            // rather than merely off screen.
            assertTrue(compose.missing("$tag 01"))
            compose.click("Load more")
            compose.text("$tag 01")
            // 21 is still present after loading more, which shows page two was appended rather
            // than swapped in.
            compose.text("$tag 21")
            compose.node(hasText("$tag 01") and hasClickAction()).performClick()
            compose.text("About $tag 01")
        }
    }

    @Test
    fun job09_listingDetail_showsAllFields_andRemovedListingShowsServerError() {
        val user = TestUser.register()
        val title = unique("Detail ")
        val gone = unique("Gone ")
        // The image URL is checked only through the image's content description, so the file
        // itself need not load.
        val imageUrl = "${stub.baseUrl}uploads/none.jpg"
        user.createListing(title, "1250", "Art", "Oil on canvas", "12 Elm St", imagePath = imageUrl)
        val goneId = user.createListing(gone)
        launchApp(user.token).use {
            compose.node(hasText(title) and hasClickAction()).performClick()
            compose.text("Oil on canvas")
            // 1250 appears as $1,250, so the detail screen formats the price with a grouping
            // separator.
            compose.text("$1,250")
            compose.text("Category: Art")
            compose.text("Address: 12 Elm St")
            compose.node(hasContentDescription(title))
            it.pressBack()
            compose.text(gone)
            // Deletes the second listing after the desktop has shown it, so tapping the stale row
            // makes the detail request fail.
            onServer { listings.removeAll { row -> row["id"] == goneId } }
            compose.node(hasText(gone) and hasClickAction()).performClick()
            compose.text("Listing not found.")
            // The earlier listing's details must not linger behind the error.
            assertTrue(compose.missing("Oil on canvas"))
        }
    }

    @Test
    fun job10_listingsMap_showsLocatedListingsWithPlace_andTapHandsGeoUriToMapApp() {
        val user = TestUser.register()
        val title = unique("Map ")
        val unlocated = unique("Nowhere ")
        // Only this listing has coordinates; the one made without them must not appear on the map
        // screen.
        user.createListing(title, address = "1 Main St", latitude = "40.7128", longitude = "-74.006")
        user.createListing(unlocated)
        launchApp(user.token).use {
            compose.openMenuRow("Listings Map")
            compose.text("1 Main St")
            // Coordinates are shown as given, joined by a comma and a space.
            compose.text("40.7128, -74.006")
            assertTrue(compose.missing(unlocated))
            compose.node(hasText(title) and hasClickAction()).performClick()
            val intent = shadowOf(it.activity()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("geo", intent.data!!.scheme)
            // The geo URI puts the coordinates after geo: and repeats them in q with the title in
            // brackets as the pin label, giving 40.7128,-74.006?q=40.7128,-74.006(title).
            assertEquals("40.7128,-74.006?q=40.7128,-74.006($title)", intent.data!!.schemeSpecificPart)
        }
    }

    @Test
    fun job11_smartList_blockedUntilFranchise_thenCameraPhotoFillsFormGalleryPhotoScaledDownAndPostCreatesListing() {
        val user = TestUser.register()
        // Every verification is set, so the franchise is the only thing Smart List can report as
        // missing.
        user.verify()
        val franchise = unique("smart")
        launchApp(user.token).use {
            compose.text("Connected")
            compose.openMenuRow("Smart List")
            compose.text("Missing: a franchise")
            compose.node(hasText("Post Listing") and hasClickAction()).assertIsNotEnabled()
            // Created through the API while the screen is open, so the app learns of it only after
            // the menu's Refresh.
            user.createFranchise(franchise)
            compose.openMenuRow("Refresh")
            compose.waitGone("Missing: a franchise")
            // Granting CAMERA beforehand keeps Take Photo from stopping at a permission request.
            shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.CAMERA)
            compose.click("Take Photo")
            // Answers the camera with a 300x120 blue picture; the Title and Category values
            // checked below are whatever the stub's analysis returns for this upload.
            it.answerCamera(picture(Color.BLUE, 300, 120))
            compose.text("AI Analysis")
            // Both texts on one node match the text field whose label is Title and whose value is
            // Blue Boat.
            compose.node(hasText("Title") and hasText("Blue Boat"))
            compose.node(hasText("Category") and hasText("Marine"))
            compose.text("Marine Details")
            assertTrue(compose.missing("Aircraft Details"))
            // Robolectric's shadow resolver serves the bytes registered for this URI, which are a
            // 4000x3000 red JPEG.
            val large = Uri.parse("content://media/picker/0/large.jpg")
            shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver)
                .registerInputStream(large, ByteArrayInputStream(picture(Color.RED, 4000, 3000).jpeg()))
            // The upload count before picking, so the wait below can tell when the gallery photo
            // has been sent.
            val sent = onServer { uploads.size }
            compose.click("Choose from Gallery")
            it.answerActivity("android.provider.action.PICK_IMAGES", Intent().setData(large))
            // Done only when a new upload has reached the server and the analyzing text has gone.
            compose.waitUntil(15_000) { compose.waitForIdle(); onServer { uploads.size } > sent && compose.missing("Analyzing photo...") }
            compose.node(hasText("Post Listing") and hasClickAction()).assertIsEnabled().performClick()
            compose.text("Load more")
            compose.node(hasText("Blue Boat") and hasClickAction())
            val row = onServer { listings.last() }
            // The new listing is the last server row, and it must carry the franchise and the
            // signed-in user's id.
            assertEquals(listOf("Blue Boat", "Marine", franchise, user.record.id), listOf(row["title"], row["category"], row["franchise_id"], row["owner_id"]))
            // The image_path is the stub's uploads URL plus a key; stripping the prefix gives the
            // key into uploads, whose bytes are then decoded.
            val posted = ImageIO.read(ByteArrayInputStream(onServer { uploads[(row["image_path"] as String).removePrefix("${stub.baseUrl}uploads/")]!! }))
            // 4000x3000 arrives as 2000x1500: both sides are halved and the 4:3 ratio is kept.
            assertEquals(2000 to 1500, posted.width to posted.height)
        }
    }
}
