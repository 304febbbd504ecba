/*
 * Gives the job tests their common steps. These cover making accounts, franchises, domains and
 * listings through the app's own ApiClient against the stub server, starting MainActivity with a
 * chosen token, and feeding results to activities the app starts. Each entry point reads stub
 * first, so TestServer.stub is set up before ApiClient or the app is used. api sets ApiClient's
 * single bearer token before every call, so calls made as one user never carry another user's
 * token. onServer runs its block while holding the stub's monitor, and the Compose helpers poll
 * for up to 15 s while scrolling lazy lists to find rows below the fold.
 */
package com.valmedex.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valmedex.app.api.ApiClient
import com.valmedex.app.model.CreateFullListingRequest
import com.valmedex.app.model.LoginRequest
import com.valmedex.app.model.RegisterRequest
import com.valmedex.app.session.TokenStore
import com.valmedex.stub.StubServer
import com.valmedex.stub.StubUser
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger

/** Shared set-up for the job tests: accounts made through the stand-in's HTTP API, app launch, screen waits. */
val stub: StubServer get() = TestServer.stub

/**
 * Shared by all tests in the JVM, so two names made in the same millisecond still differ by their
 * count.
 */
private val counter = AtomicInteger()

/** A name no other test in this JVM uses (the stand-in keeps its state across tests). */
fun unique(prefix: String) = "$prefix${System.currentTimeMillis() % 100_000_000}x${counter.incrementAndGet()}"

/** Runs app API calls with [token] as the bearer, as the signed-in app would send them. */
fun <T> api(token: String?, call: suspend () -> T): T {
    // Read only for its side effect of setting up TestServer.stub before ApiClient is configured.
    stub
    // ApiClient holds one global token, so null makes the call anonymous and every later call must
    // set its own; launchApp sets it too.
    ApiClient.setToken(token)
    // runBlocking makes the suspend call finish on the test thread before its Response is
    // returned.
    return runBlocking { call() }
}

/** Reads or changes the stand-in's state between its requests. */
fun <T> onServer(block: StubServer.() -> T): T = synchronized(stub) { stub.block() }

/**
 * Credentials are kept in memory so a test can sign in with them, type them into the UI and
 * compare them with the server's row.
 */
class TestUser(val username: String, val fullname: String, val email: String, val phone: String, val password: String) {
    /** A bearer token from auth.login. */
    val token: String by lazy {
        // lazy, so the login request runs once on first use and its token is reused; the two !!
        // fail at once if login returns no body or no token.
        api(null) { ApiClient.apiService.login(body = LoginRequest(email = email, password = password)) }.body()!!.token!!
    }
    /**
     * A getter, so each read finds the current server row by email; it returns the server's own
     * list element, so assigning its fields inside onServer changes server state.
     */
    val record: StubUser get() = onServer { users.first { it.email == email } }

    /**
     * Sets the three verified flags to 1 or 0 directly on the server; with no arguments all three
     * become verified.
     */
    fun verify(email: Boolean = true, phone: Boolean = true, face: Boolean = true) = onServer {
        record.email_verified = if (email) 1 else 0
        record.phone_verified = if (phone) 1 else 0
        record.face_verified = if (face) 1 else 0
    }

    fun createFranchise(id: String) {
        val body = mapOf("franchise_id" to id, "franchise_name" to "Shop $id", "owner_name" to fullname, "owner_email" to email, "owner_phone" to phone)
        // check fails unless the server replies with ok true, and a null body also counts as a
        // failure.
        check(api(token) { ApiClient.franchiseService.createFranchise(body) }.body()?.ok == true)
    }

    /** Lists [domain] for appraisal as this user (the stand-in stores it with its appraisal). */
    fun appraise(domain: String, asking: String = "") =
        check(api(token) { ApiClient.domainService.appraiseDomain(mapOf("domain" to domain, "asking_price" to asking)) }.isSuccessful)

    /**
     * Returns the new listing's id from the server reply; the coordinates are strings passed on as
     * given.
     */
    fun createListing(title: String, price: String = "100", category: String = "General", description: String = "",
                      address: String? = null, latitude: String? = null, longitude: String? = null, imagePath: String = ""): Int =
        api(token) {
            ApiClient.apiService.createFullListing(body = CreateFullListingRequest(
                title = title, price = price, category = category, description = description, image_path = imagePath,
                address = address, latitude = latitude, longitude = longitude))
        }.body()!!.listing_id!!

    companion object {
        fun register(): TestUser {
            val tag = unique("user")
            // Every field comes from the unique tag. For example, user12345678x3 gives the phone
            // +1555 plus the digits of its last seven characters 45678x3, which is +1555456783.
            val user = TestUser(tag, "Full $tag", "$tag@jobs.test", "+1555${tag.takeLast(7).filter(Char::isDigit)}", "pw-$tag")
            val reply = api(null) {
                ApiClient.apiService.register(body = RegisterRequest(username = user.username, fullname = user.fullname,
                    email = user.email, phone = user.phone, password = user.password))
            }
            // The reply body goes into the failure message, so a rejected registration shows the
            // server's reason.
            check(reply.body()?.ok == true) { "register failed: ${reply.body()}" }
            return user
        }
    }
}

/** Stores [token] (or none) where the app looks for it, then starts MainActivity. */
fun launchApp(token: String?): ActivityScenario<MainActivity> {
    // Read for its side effect of setting up the stub server before the app starts.
    stub
    val store = TokenStore.getInstance(ApplicationProvider.getApplicationContext())
    // Null clears any saved token, so the app starts signed out rather than with whatever was
    // saved before.
    if (token == null) store.clear() else store.save(token)
    // ApiClient is set as well, since it may still hold the token that api last used.
    ApiClient.setToken(token)
    return ActivityScenario.launch(MainActivity::class.java)
}

/**
 * onActivity runs its block on the main thread before returning, so the captured activity is set
 * by the time !! reads it.
 */
fun ActivityScenario<MainActivity>.activity(): Activity {
    var a: Activity? = null
    onActivity { a = it }
    return a!!
}

/** A picture as the camera would hand it over. */
fun picture(color: Int, width: Int = 200, height: Int = 100): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

/**
 * JPEG bytes at quality 90, used both for uploads and for gallery content served through the
 * content resolver.
 */
fun Bitmap.jpeg(): ByteArray = ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

fun Bitmap.jpegBase64(): String = Base64.getEncoder().encodeToString(jpeg())

/** Answers the camera activity the app started for its TakePicturePreview launcher with [bitmap]. */
fun ActivityScenario<MainActivity>.answerCamera(bitmap: Bitmap) = answerActivity(MediaStore.ACTION_IMAGE_CAPTURE, Intent().putExtra("data", bitmap))

/** Answers the activity the app started for a result with [action], through the app's own launcher callback. */
fun ActivityScenario<MainActivity>.answerActivity(action: String, result: Intent) = onActivity { activity ->
    val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == action }
    // receiveResult delivers the result through the launcher the activity registered, as the
    // system would.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
}

/**
 * Goes through the back dispatcher so the app's Compose back handlers run, as they would on a real
 * back press.
 */
fun ActivityScenario<MainActivity>.pressBack() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

/** Waits for a node matching [m], scrolling lazy lists to it; the first match. */
fun ComposeTestRule.node(m: SemanticsMatcher, timeoutMs: Long = 15_000): SemanticsNodeInteraction {
    // Each poll first looks for a match in the current tree and then tries performScrollToNode on
    // each scrollable list; a failed scroll is swallowed, so polling simply goes on until the
    // timeout.
    waitUntil(timeoutMs) {
        onAllNodes(m).fetchSemanticsNodes().isNotEmpty() ||
            onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().indices.any { i ->
                runCatching { onAllNodes(hasScrollToIndexAction())[i].performScrollToNode(m) }.isSuccess
            }
    }
    // When several nodes match, the first is used; scrolling it into view fails for a node outside
    // any scroll container, and that failure is ignored.
    return onAllNodes(m).onFirst().also { runCatching { it.performScrollTo() } }
}

/** True when no node matches [text], even after scrolling every lazy list through. */
fun ComposeTestRule.missing(text: String): Boolean {
    // Lets pending composition settle first, so a row that is about to appear is not missed.
    waitForIdle()
    val lists = onAllNodes(hasScrollToIndexAction())
    // Absence needs both: no match now, and no lazy list that can scroll to one.
    return onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() &&
        lists.fetchSemanticsNodes().indices.none { i -> runCatching { lists[i].performScrollToNode(hasText(text)) }.isSuccess }
}

fun ComposeTestRule.text(text: String, substring: Boolean = false) = node(hasText(text, substring = substring))

fun ComposeTestRule.waitGone(text: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

/**
 * Checks once without waiting, so a caller that needs a settled screen must pause first.
 */
fun ComposeTestRule.absent(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

fun ComposeTestRule.click(text: String) = node(hasText(text) and hasClickAction()).performClick()

/**
 * Finds the field by its label text; performTextInput adds to what the field already holds.
 */
fun ComposeTestRule.type(label: String, value: String) = node(hasText(label)).performTextInput(value)

/** The menu button of the branded top bar, then one of the menu's rows. */
fun ComposeTestRule.openMenuRow(row: String) {
    // Found by content description, because the menu button has no text.
    node(hasContentDescription("Menu") and hasClickAction()).performClick()
    text("Marketplace Menu")
    click(row)
    // Waiting for the menu title to vanish makes sure the chosen screen has replaced the menu
    // before the next lookup, which could otherwise match a menu row.
    waitGone("Marketplace Menu")
}
