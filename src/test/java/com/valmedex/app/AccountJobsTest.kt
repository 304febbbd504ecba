package com.valmedex.app

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotSelected
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.valmedex.app.api.ApiClient
import com.valmedex.app.session.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

/** Jobs 7, 13-17 and 21 of /work/shared/JOBS.md: menu, account, verifications, business setup, add a business. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun topBarShows(franchiseId: String) = compose.node(hasText(franchiseId) and hasAnySibling(hasContentDescription("Logo")))

    @Test
    fun job07_menu_everyRowOpensItsRouteAfterClosing_homeOpensDesktop_verifiedRowsHide_refreshReloadsProfile() {
        val user = TestUser.register()
        user.verify(email = true, phone = false, face = false)
        val domain = unique("menu") + ".com"
        user.appraise(domain)
        val rows = linkedMapOf(
            "Smart List" to "Take a photo and the AI fills in the listing for you.",
            "List Domains" to "List a New Domain",
            "Browse Domains" to domain,
            "View Domain Offers" to "Status: listed",
            "Listings" to "Load more",
            "Listings Map" to "Listings Map",
            "Add a Business" to "Create Franchise",
            "Edit Your Business" to "No franchise is set. Add a business or pick one of your franchises in Account first.",
            "Add a Device" to "To use your account on another device, install the app there and sign in with the same email and password.",
            "Share This App" to "Invite friends to buy and sell with Valmedex.",
            "Account" to "Email: ${user.email}",
            "Verify Phone" to "Phone on file: ${user.phone}",
            "Verify Face" to "Take Selfie",
            "Chat with Diana" to "Diana",
            "Delete Account" to "Delete My Account",
        )
        launchApp(user.token).use {
            compose.text("Connected")
            for ((row, shows) in rows) {
                compose.openMenuRow(row)
                compose.text(shows)
                it.pressBack()
                compose.text("All Listings")
            }
            compose.openMenuRow("Listings")
            compose.openMenuRow("Home")
            compose.text("All Listings")
            compose.waitGone("Load more")
            compose.node(hasContentDescription("Menu") and hasClickAction()).performClick()
            compose.text("Verify Phone")
            assertTrue(compose.absent("Verify Email"))
            user.verify(email = true, phone = true, face = false)
            compose.click("Refresh")
            compose.node(hasContentDescription("Menu") and hasClickAction()).performClick()
            compose.text("Verify Face")
            compose.waitGone("Verify Phone")
        }
    }

    @Test
    fun job13_account_showsProfile_picksOrTypesFranchise_opensVerifyAndDeleteScreens_logsOut() {
        val user = TestUser.register()
        val first = unique("acctA")
        val second = unique("acctB")
        user.createFranchise(first)
        user.createFranchise(second)
        launchApp(user.token).use {
            compose.openMenuRow("Account")
            for (line in listOf("Username: ${user.username}", "Full Name: ${user.fullname}", "Email: ${user.email}", "Phone: ${user.phone}")) compose.text(line)
            topBarShows(first)
            compose.node(isSelectable() and isNotSelected()).performClick()
            topBarShows(second)
            compose.node(hasText("Franchise ID")).performTextReplacement("typed-$first")
            compose.type("Franchise Key (optional)", "key-1")
            compose.click("Save Franchise")
            compose.text("Franchise saved.")
            topBarShows("typed-$first")
            for ((button, shows) in listOf("Verify Email" to "Email Address", "Verify Phone" to "Phone on file: ${user.phone}",
                    "Verify Face" to "Take Selfie", "Delete Account" to "Delete My Account")) {
                compose.click(button)
                compose.text(shows)
                it.pressBack()
                compose.text("Username: ${user.username}")
            }
            compose.click("Logout")
            compose.text("Welcome to Valmedex")
            assertNull(TokenStore.getInstance(app).token)
        }
    }

    @Test
    fun job14_verifyEmail_sendWrongCodeResendRightCode_marksVerifiedAndHidesMenuRow() {
        val user = TestUser.register()
        launchApp(user.token).use {
            compose.openMenuRow("Account")
            compose.text("Email: ${user.email}")
            compose.click("Verify Email")
            compose.node(hasText("Email Address") and hasText(user.email))
            compose.click("Send Verification Code")
            compose.text("Verification code sent to ${user.email}")
            val first = Rules.code("email", user.email)
            compose.type("6-Digit Code", if (first == "000000") "111111" else "000000")
            compose.click("Verify Code")
            compose.text("Invalid or expired code.")
            val sent = stub.outbox.size
            compose.click("Resend Code")
            compose.waitUntil(15_000) { compose.waitForIdle(); stub.outbox.size > sent }
            compose.node(hasText("6-Digit Code")).performTextReplacement(Rules.code("email", user.email))
            compose.click("Verify Code")
            compose.text("Email Verified!")
            assertEquals(1, user.record.email_verified)
            assertEquals(user.token, TokenStore.getInstance(app).token)
            compose.click("Continue")
            compose.text("Verify Phone")
            compose.waitGone("Verify Email")
        }
    }

    @Test
    fun job15_verifyPhone_sendWrongCodeThenRightCode_marksVerifiedAndHidesMenuRow() {
        val user = TestUser.register()
        launchApp(user.token).use {
            compose.openMenuRow("Verify Phone")
            compose.text("Phone on file: ${user.phone}")
            compose.click("Send Verification Code")
            compose.text("Code sent to your registered phone number.")
            val code = Rules.code("sms", user.phone)
            compose.type("6-Digit Code", if (code == "000000") "111111" else "000000")
            compose.click("Verify Code")
            compose.text("Invalid or expired code.")
            compose.node(hasText("6-Digit Code")).performTextReplacement(code)
            compose.click("Verify Code")
            compose.text("Phone Verified!")
            assertEquals(1, user.record.phone_verified)
            compose.click("Continue")
            compose.text("Verify Email")
            compose.waitGone("Verify Phone")
        }
    }

    @Test
    fun job16_verifyFace_refusedSelfieShowsError_acceptedSelfieMarksVerifiedAndHidesMenuRow() {
        val user = TestUser.register()
        launchApp(user.token).use {
            compose.openMenuRow("Verify Face")
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            compose.click("Take Selfie")
            it.answerCamera(picture(Color.rgb(224, 180, 150), 120, 160))
            compose.text("Selfie captured. Ready to submit.")
            Rules.answering("face-verify.php", 200, """{"ok":false,"error":"No face could be read from the image."}""") {
                compose.click("Submit for Verification")
                compose.text("No face could be read from the image.")
            }
            compose.click("Submit for Verification")
            compose.text("Face Verified!")
            assertEquals(1, user.record.face_verified)
            compose.click("Continue")
            compose.text("Verify Email")
            compose.waitGone("Verify Face")
        }
    }

    @Test
    fun job17_businessSetup_loadsBrandingSavesChangesAndUploadsPickedLogo() {
        val user = TestUser.register()
        val franchise = unique("biz")
        user.createFranchise(franchise)
        api(user.token) {
            ApiClient.apiService.updateBranding(body = mapOf("franchise_id" to franchise, "brand_name" to "Brand $franchise", "tagline" to "Old tagline"))
        }
        launchApp(user.token).use {
            compose.openMenuRow("Edit Your Business")
            compose.text("Franchise: $franchise")
            compose.node(hasText("Brand Name") and hasText("Brand $franchise"))
            compose.node(hasText("Tagline") and hasText("Old tagline")).performTextReplacement("New tagline")
            compose.click("Save Settings")
            compose.text("Business settings saved!")
            assertEquals(listOf("Brand $franchise", "New tagline"), onServer { listOf(branding[franchise]!!["brand_name"], branding[franchise]!!["tagline"]) })
            val photo = Uri.parse("content://media/picker/0/logo.jpg")
            shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(picture(Color.GREEN).jpeg()))
            compose.click("Upload Logo")
            it.answerActivity("android.provider.action.PICK_IMAGES", Intent().setData(photo))
            compose.text("Logo uploaded!")
            assertTrue(onServer { branding[franchise]!!["logo_path"]!! }.startsWith("${stub.baseUrl}uploads/logo-"))
        }
    }

    @Test
    fun job21_addBusiness_takenIdShowsServerError_thenCreatesFranchiseAndOpensBusinessSetup() {
        val other = TestUser.register()
        val taken = unique("taken")
        other.createFranchise(taken)
        val user = TestUser.register()
        val franchise = unique("new")
        launchApp(user.token).use {
            compose.openMenuRow("Add a Business")
            compose.type("Franchise ID", taken)
            compose.type("Franchise Name", "Shop $franchise")
            compose.type("Owner Name", user.fullname)
            compose.type("Owner Email", user.email)
            compose.type("Owner Phone", user.phone)
            compose.click("Create Franchise")
            compose.text("The franchise ID $taken is already taken.")
            compose.node(hasText("Franchise ID")).performTextReplacement(franchise)
            compose.click("Create Franchise")
            compose.text("Franchise: $franchise")
            compose.node(hasText("Brand Name"))
            val stored = onServer { franchises[franchise]!! }
            assertEquals(listOf("Shop $franchise", user.record.id), listOf(stored.franchise_name, stored.owner_id))
            it.pressBack()
            compose.text("Franchise created successfully!")
        }
    }
}
