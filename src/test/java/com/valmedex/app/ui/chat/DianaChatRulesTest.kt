/*
 * Checks what DianaChatViewModel sends to diana-chat-api.php and how it picks the reply it shows.
 * Rules.answering serves canned answers and captures each request body.
 */
package com.valmedex.app.ui.chat

import com.google.gson.JsonParser
import com.valmedex.app.Rules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DianaChatRulesTest {
    @get:Rule
    val cleanUp = Rules.cleanUp
    /**
     * A new instance per test means the message list starts from the greeting alone.
     */
    private val vm = DianaChatViewModel()

    /**
     * Sends the text, then waits on the main looper until the view model stops sending.
     */
    private fun send(text: String) = vm.sendMessage(text).also { Rules.waitFor { !vm.isSending.value } }

    @Test
    fun blankInputSendsNothingAndEachRequestCarriesTheWholeHistoryEndingWithTheNewMessage() {
        // A fresh view model holds exactly one message, the greeting, and it also leads the
        // history sent to the server.
        val greeting = vm.messages.value.single()
        // Here reply is blank and message is empty, so answer is the first non-blank field and
        // becomes the assistant's text.
        Rules.answering("diana-chat-api.php", 200, """{"reply":" ","message":"","answer":"First non-blank."}""") { bodies ->
            send("   ")
            assertEquals(1, vm.messages.value.size)
            // Blank input adds no message and makes no request.
            assertTrue(bodies.isEmpty())
            send("  Hello Diana  ")
            send("Again")
            // bodies[1] is the request for "Again"; the first request was for the trimmed "Hello
            // Diana".
            val sent = JsonParser.parseString(bodies[1]).asJsonObject
            assertEquals("Again", sent["message"].asString)
            val history = sent["messages"].asJsonArray.map { it.asJsonObject.let { m -> m["role"].asString to m["content"].asString } }
            val expected = listOf(greeting.role to greeting.text, "user" to "Hello Diana", "assistant" to "First non-blank.", "user" to "Again")
            assertEquals(expected, history)
            // The stored conversation is the sent history plus the new reply, so user text is
            // stored trimmed.
            assertEquals(expected + ("assistant" to "First non-blank."), vm.messages.value.map { it.role to it.text })
        }
    }

    @Test
    fun failedOrEmptyRepliesFallBackToTheFirstMatchingKeywordPlaceholder() {
        // A 500 reply and an empty 200 reply both end in canned text picked by keywords in the
        // user's message. This message names several topics, and the expected opening pins which
        // placeholder wins.
        Rules.answering("diana-chat-api.php", 500, "{}") { send("Can I list my account?") }
        assertTrue(vm.messages.value.last().text.startsWith("A good next step is to create your account"))
        Rules.answering("diana-chat-api.php", 200, "{}") { send("Tell me about franchise options") }
        assertTrue(vm.messages.value.last().text.startsWith("When you are ready to move into the business"))
    }
}
