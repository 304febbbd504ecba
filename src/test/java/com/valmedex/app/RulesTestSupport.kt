/*
 * Supports a different style of test that puts accounts straight into the stub's memory and drives
 * view models or single composables instead of the whole app. Accounts get their ids from a
 * counter that starts high, and cleanUp afterwards removes only the rows those ids own. session
 * signs an AppSession in or out, and show hosts a composable in a bare ComponentActivity. waitFor
 * pumps the main looper until a condition holds, and answering overrides one endpoint on the
 * stub's HTTP server for the length of a block.
 */
package com.valmedex.app

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.test.core.app.ActivityScenario
import com.sun.net.httpserver.HttpServer
import com.valmedex.app.session.AppSession
import com.valmedex.stub.StubFranchise
import com.valmedex.stub.StubUser
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.fail
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the *RulesTest classes: accounts made in the stand-in server, canned answers, waiting. */
object Rules {
    /** Started when Rules is first used, before any view model builds ApiClient. */
    val stub = TestServer.stub
    /**
     * Starts at 1,000,000 and is incremented before use, so the first id is 1,000,001; cleanUp
     * relies on every such id being above 1,000,000.
     */
    private val ids = AtomicInteger(1_000_000)

    /** After each test: signed out, and the listings and domains of [user] accounts gone, so other test classes start clean. */
    val cleanUp = TestRule { base, _ ->
        object : Statement() {
            // finally runs the cleanup even when the test body throws, so a failed test cannot
            // leave a signed-in session or its rows behind.
            override fun evaluate() = try {
                base.evaluate()
            } finally {
                session(null)
                // An owner id that is missing or not an Int counts as 0, so that row is kept.
                val ours = { row: Map<String, Any?> -> (row["owner_id"] as? Int ?: 0) > 1_000_000 }
                onServer { listings.removeAll(ours); domains.removeAll(ours) }
            }
        }
    }

    /** A new stub account (ids far above the stub's own) and a bearer token the stub accepts for it. */
    fun user(email: Int = 0, phone: Int = 0, face: Int = 0, phoneNo: String = "", franchise: String? = null): Pair<StubUser, String> {
        val id = ids.incrementAndGet()
        val u = StubUser(id, "u$id", "User $id", "u$id@rules.test", phoneNo, "-", face, email, phone, franchise)
        // Adds the account and a rules-<id> bearer token mapped to its id in one locked step.
        onServer { users += u; tokens["rules-$id"] = id }
        return u to "rules-$id"
    }

    fun franchise(id: String, owner: Int) = onServer { franchises[id] = StubFranchise(id, id, "", "", "", owner) }

    /** A session signed in with [token], or signed out (stored token and ApiClient's cleared) for null. */
    fun session(token: String?) = AppSession(RuntimeEnvironment.getApplication()).also { if (token == null) it.logout() else it.saveToken(token) }

    /** The last code the stub "sent" by [channel] ("email" or "sms") to [to]. */
    fun code(channel: String, to: String) = stub.outbox.last { it.startsWith("$channel to $to: ") }.substringAfterLast(' ')

    /** Shows [content] in a plain activity (declared here, as the app's manifest lacks it) for a createEmptyComposeRule. */
    fun show(content: @Composable () -> Unit) {
        val app = RuntimeEnvironment.getApplication()
        // addActivityIfNotPresent means repeated calls in one test do not register the activity
        // twice.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent(content = content) }
    }

    /** Runs the main looper until [done] holds; fails after 15 s. */
    fun waitFor(what: String = "the view model", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            // Idling runs all queued main-thread work, such as continuations posted to the main
            // dispatcher, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            // A short sleep lets background threads, such as HTTP replies, make progress between
            // polls.
            Thread.sleep(10)
        }
    }

    /**
     * While [block] runs, the stub's /App/[path] answers every request with [status] and [json] (replies the stub never
     * gives: non-2xx, other shapes); [block] gets the request bodies. The stub answers again as before afterwards.
     */
    fun <T> answering(path: String, status: Int, json: String, block: (bodies: List<String>) -> T): T {
        // The stub's HttpServer sits in a private field named http, so it is read through
        // reflection.
        val http = stub.javaClass.getDeclaredField("http").apply { isAccessible = true }.get(stub) as HttpServer
        val bodies = Collections.synchronizedList(mutableListOf<String>())
        // HttpServer routes each request to the longest matching context path, so this more
        // specific context takes requests for the path away from the stub's own handler.
        http.createContext("/App/$path") { ex ->
            bodies += ex.requestBody.readBytes().decodeToString()
            val bytes = json.toByteArray()
            ex.responseHeaders.set("Content-Type", "application/json")
            // The length is the byte count rather than the string length, so non-ASCII JSON is
            // still sent whole.
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        try {
            return block(bodies)
        } finally {
            // Removing the context in finally lets the stub's own handler answer again even when
            // block throws.
            http.removeContext("/App/$path")
        }
    }
}
