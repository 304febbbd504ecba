/*
 * Checks which message AuthViewModel shows for login and registration replies. It uses real server
 * replies and also canned ones for index.php from Rules.answering.
 */
package com.valmedex.app.ui.auth

import com.valmedex.app.Rules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {
    @get:Rule
    val cleanUp = Rules.cleanUp
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh view model.
     */
    private val vm = AuthViewModel()

    /**
     * Runs the call, waits on the main looper until loading ends, and returns the error text. An
     * empty string means there was no error.
     */
    private fun errorAfter(call: () -> Unit): String {
        call()
        Rules.waitFor { !vm.isLoading.value }
        return vm.errorMessage.value
    }

    @Test
    fun loginErrorIsServerErrorThenMessageThenFallbackAndNon2xxShowsTheStatus() {
        var token: String? = null
        val login = { vm.login("u@rules.test", "pw") { token = it } }
        // Serves one canned status and body for index.php while the login runs.
        fun reply(status: Int, json: String) = Rules.answering("index.php", status, json) { errorAfter(login) }
        assertEquals("Locked.", reply(200, """{"ok":false,"error":"Locked.","message":"Try later."}"""))
        assertEquals("Try later.", reply(200, """{"ok":false,"message":"Try later."}"""))
        // ok:true with an empty token still fails. The final assertNull shows that the success
        // callback never ran in any of these cases.
        assertEquals("Login failed. Please check your credentials.", reply(200, """{"ok":true,"token":""}"""))
        // A non-2xx status wins even over a body that holds a token.
        assertEquals("Server error (503). Please try again.", reply(503, """{"token":"t"}"""))
        assertNull(token)
    }

    @Test
    fun registerSucceedsOnlyWhenTheServerSaysOkTrue() {
        var registered = 0
        // nanoTime keeps the address unique among tests that share the server, so the first
        // registration is always a new account.
        val email = "reg${System.nanoTime()}@rules.test"
        val register = { vm.register("u", "U", email, "", "pw") { registered++ } }
        assertEquals("", errorAfter(register))
        assertEquals(1, registered)
        // The same address again is refused by the server, and registered stays at 1.
        assertEquals("An account with $email already exists.", errorAfter(register))
        // Without ok:true, the reply's message is shown as an error even when it reads like
        // success. With no message at all, a fixed text is shown.
        assertEquals("Pending review.", Rules.answering("index.php", 200, """{"message":"Pending review."}""") { errorAfter(register) })
        assertEquals("Registration failed.", Rules.answering("index.php", 200, "{}") { errorAfter(register) })
        assertEquals(1, registered)
    }
}
