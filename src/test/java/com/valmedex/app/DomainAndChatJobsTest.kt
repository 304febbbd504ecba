/*
 * Covers the Diana chat and the domain screens, plus two menu pages that hand off to another
 * screen or to the system. Accounts and domain listings are made through the stub server's API
 * with TestUser, and the app is started with launchApp. Results are compared against what onServer
 * reads back, so values the server computes, such as a suggested price or a verdict, are never
 * hard-coded. Rules.answering briefly replaces one server endpoint with a fixed failure reply to
 * check the app's fallback text.
 */
package com.valmedex.app

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 12, 18-20, 22 and 23 of /work/shared/JOBS.md: Diana chat, domains, add a device, share. */
@RunWith(RobolectricTestRunner::class)
class DomainAndChatJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Filters the server's raw domain rows by owner id; each row is a map keyed by column names
     * such as domain_name, suggested_price and verdict.
     */
    private fun domainsOf(user: TestUser) = onServer { domains.filter { it["owner_id"] == user.record.id } }

    @Test
    fun job12_dianaChat_blankSendsNothing_repliesShowAndCarryTheHistory_placeholderWhenServerFails() {
        val first = "Hello Diana, I want to sell furniture"
        // Diana's chat is reached from the welcome screen, so no account or token is needed.
        launchApp(null).use {
            compose.click("Ask Diana")
            compose.text("Hello, I'm Diana", substring = true)
            // The blank send must not count: the reply to the second real message calls it message
            // 2, which would be 3 if this had been sent.
            compose.type("Message", "   ")
            compose.click("Send")
            compose.type("Message", first)
            compose.click("Send")
            compose.text(first)
            // The exact reply text comes from the stub server's chat endpoint, which echoes chosen
            // words of the message in lower case, so changing that endpoint breaks this line.
            compose.text("Nice to meet you. You mentioned hello, diana, furniture. To list something, open Smart List and start with a clear photo.")
            compose.type("Message", "What about domains?")
            compose.click("Send")
            // The second reply quotes the first message, which shows that the app sends the
            // earlier turns with each request rather than only the latest one.
            compose.text("That's message 2 from you. You mentioned about, domains. Domain appraisals are under List Domains. Earlier you said: \"$first\".")
            // Every request to the chat endpoint now gets HTTP 500, so the app must fall back to
            // its own placeholder; the substring match checks only its opening.
            Rules.answering("diana-chat-api.php", 500, "{}") {
                compose.type("Message", "Help with my business")
                compose.click("Send")
                compose.text("When you are ready to move into the business or franchise side", substring = true)
            }
        }
    }

    @Test
    fun job18_listDomain_blankSendsNothing_thenAppraisalCardShowsServerResult() {
        val user = TestUser.register()
        val domain = unique("shop-") + ".com"
        launchApp(user.token).use {
            compose.openMenuRow("List Domains")
            // Submitting with an empty domain field should send nothing, so neither the result
            // card nor the error appears.
            compose.click("Submit \$49 Appraise")
            // A fixed pause, because absence cannot be waited for: without it the check could pass
            // before a wrongly sent request had been answered.
            Thread.sleep(300)
            assertTrue(compose.absent("Appraisal failed.") && compose.absent("Domain Appraisal"))
            // The domain is typed with scheme, www, upper case and a trailing slash, yet the
            // stored name must equal the bare lower-case domain, so the input is reduced before
            // storing.
            compose.type("Domain *", "https://www.${domain.uppercase()}/")
            compose.type("Asking Price ($)", "2500")
            compose.type("Min. Price ($)", "1200")
            compose.click("Submit \$49 Appraise")
            compose.text("Domain Appraisal")
            // single also proves that one submit made exactly one domain row for this user.
            val stored = domainsOf(user).single()
            assertEquals(domain, stored["domain_name"])
            compose.text("Domain: $domain")
            // The first dollar sign is escaped, so the template prints a literal $ followed by the
            // stored value.
            compose.text("Suggested Price: \$${stored["suggested_price"]}")
            compose.text("Min Price: \$1200")
            compose.text("Verdict: ${stored["verdict"]}")
        }
    }

    @Test
    fun job19_browseDomains_emptyShowsNoDomains_thenListsEveryonesDomains() {
        val user = TestUser.register()
        val domain = unique("browse") + ".io"
        // Clears every domain on the server, including those of other tests in the JVM, so the
        // empty message can appear.
        onServer { domains.clear() }
        launchApp(user.token).use {
            compose.openMenuRow("Browse Domains")
            compose.text("No domains found.")
            // A second account lists the domain after the screen has opened, so reopening it from
            // the menu must fetch again; this also shows that browsing includes other users'
            // domains.
            TestUser.register().appraise(domain, "900")
            val stored = onServer { domains.single() }
            compose.openMenuRow("Browse Domains")
            compose.text(domain)
            compose.text("Asking: \$900")
            compose.text("Verdict: ${stored["verdict"]}")
            compose.text("Suggested: \$${stored["suggested_price"]}")
        }
    }

    @Test
    fun job20_viewDomainOffers_listsOnlyTheUsersOwnDomainsWithStatus() {
        val user = TestUser.register()
        val mine = unique("mine") + ".net"
        val theirs = unique("theirs") + ".net"
        user.appraise(mine, "750")
        // With no asking price, appraise sends its default of an empty string.
        TestUser.register().appraise(theirs)
        launchApp(user.token).use {
            compose.openMenuRow("View Domain Offers")
            compose.text(mine)
            compose.text("Asking: \$750")
            compose.text("Status: listed")
            // missing scrolls every lazy list through before deciding, so an off-screen row cannot
            // pass as absent.
            assertTrue(compose.missing(theirs))
        }
    }

    @Test
    fun job22_addDevice_showsInstructionsAndBackReturnsToMenu() {
        launchApp(TestUser.register().token).use {
            compose.openMenuRow("Add a Device")
            compose.text("To use your account on another device, install the app there and sign in with the same email and password.")
            compose.click("Back to Menu")
            compose.text("Marketplace Menu")
        }
    }

    @Test
    fun job23_shareApp_shareHandsSendIntentToSystemChooser() {
        launchApp(TestUser.register().token).use {
            compose.openMenuRow("Share This App")
            compose.click("Share")
            // nextStartedActivity takes the first started intent off Robolectric's record, so the
            // Share button must have started a chooser rather than the send intent itself.
            val chooser = shadowOf(it.activity()).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The one-argument getParcelableExtra is deprecated on newer APIs; the suppression
            // keeps that form.
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("text/plain", send.type)
            // Only checks that the text names the app, which leaves the rest of the message free
            // to change.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Valmedex"))
        }
    }
}
