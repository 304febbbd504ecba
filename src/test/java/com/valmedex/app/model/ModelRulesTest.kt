/*
 * Pins down the text fallbacks of Listing and the URL resolution of Listing and FranchiseBranding,
 * using plain JUnit with no Robolectric or server.
 */
package com.valmedex.app.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelRulesTest {
    @Test
    fun listingTextFallsBackWhenBlank() {
        // Price text falls back in order: the trimmed display_price, else "Price " plus the
        // trimmed price, else a fixed text. A blank value counts as missing at every step.
        assertEquals("$5,000", Listing(1, price = "5000", display_price = " $5,000 ").safeDisplayPrice)
        assertEquals("Price 5000", Listing(1, price = " 5000 ", display_price = "  ").safeDisplayPrice)
        assertEquals("Price unavailable", Listing(1, price = " ").safeDisplayPrice)
        assertEquals("Untitled", Listing(1, title = "").safeTitle)
        assertEquals("No description provided.", Listing(1, description = "  ").safeDescription)
    }

    @Test
    fun listingImageUrlPrefersImageThenImagePathAndPutsBarePathsUnderApp() {
        assertEquals("http://cdn.test/a.jpg", Listing(1, image = " http://cdn.test/a.jpg ", image_path = "b.jpg").imageUrl)
        // A bare image_path gets /App/ put in front, and a path that already starts with /App
        // gives the same URL, so the prefix is never doubled.
        val bare = Listing(1, image = "", image_path = "up/b.jpg").imageUrl!!
        assertEquals(Listing(1, image_path = "/App/up/b.jpg").imageUrl, bare)
        // Only the https scheme and the path's end are pinned here, not the host.
        assertTrue(bare, bare.startsWith("https://") && bare.endsWith("/App/up/b.jpg"))
        assertNull(Listing(1, image_path = "  ").imageUrl)
    }

    @Test
    fun brandingLogoAndHeaderUrlsKeepAbsoluteResolveRelativeAndIgnoreBlank() {
        val logo = { p: String? -> FranchiseBranding(logo_path = p).resolvedLogoUrl }
        val header = { p: String? -> FranchiseBranding(header_image_path = p).resolvedHeaderUrl }
        for (url in listOf(logo, header)) {
            assertEquals("https://cdn.test/l.png", url(" https://cdn.test/l.png "))
            // A leading slash resolves against the site root and a bare path goes under /App. The
            // leading space in " u/l.png" shows that paths are trimmed before this choice is made.
            assertEquals("https://realty.example/u/l.png", url("/u/l.png"))
            assertEquals("https://realty.example/App/u/l.png", url(" u/l.png"))
            assertNull(url("   "))
            assertNull(url(null))
        }
    }
}
