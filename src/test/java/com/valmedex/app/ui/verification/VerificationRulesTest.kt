package com.valmedex.app.ui.verification

import android.graphics.Bitmap
import com.valmedex.app.Rules
import com.valmedex.app.onServer
import com.valmedex.app.session.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VerificationRulesTest {
    @get:Rule
    val cleanUp = Rules.cleanUp
    /**
     * Reads TokenStore anew on every use, so asserts see what is persisted rather than what a
     * session holds.
     */
    private val storedToken get() = TokenStore.getInstance(RuntimeEnvironment.getApplication()).token

    @Test
    fun emailCodeGoesOnlyToKnownAccountsAndTheRightCodeSavesTheReturnedTokenAndReloadsTheProfile() {
        val (user, given) = Rules.user()
        // Email verification starts signed out, and success must sign the session in with the
        // token the server returns.
        val session = Rules.session(null)
        val vm = EmailVerifyViewModel()
        fun done() = Rules.waitFor { !vm.isLoading.value }
        // An unknown address gets the server's refusal, and no code is marked as sent.
        vm.sendCode("nobody@rules.test").also { done() }
        assertEquals("No account uses 'nobody@rules.test'.", vm.errorMessage.value)
        assertFalse(vm.codeSent.value)
        vm.sendCode(user.email).also { done() }
        assertTrue(vm.codeSent.value)
        // A wrong code is refused.
        vm.verifyCode(user.email, "bad", session).also { done() }
        assertEquals("Invalid or expired code.", vm.errorMessage.value)
        // After the wrong code the view model is not verified and the session is still not signed
        // in.
        assertFalse(vm.verified.value || session.isLoggedIn.value)
        // Rules.code supplies the code the server sent to this address.
        vm.verifyCode(user.email, Rules.code("email", user.email), session).also { done() }
        assertTrue(vm.verified.value)
        // The server issued this user a token different from the one Rules.user returned; single()
        // fails if there is none or more than one.
        val issued = onServer { tokens.filter { it.value == user.id && it.key != given }.keys.single() }
        // That newly issued token is what ends up stored.
        assertEquals(issued, storedToken)
        // The profile reloads after verifying, so the wait ends once its email flag reads 1.
        Rules.waitFor("the reloaded profile") { session.currentUser.value?.email_verified == 1 }
    }

    @Test
    fun anOkVerifyReplyCountsAndKeepsTheStoredTokenWhenNoneComesBack() {
        // This test starts signed in with a known stored token.
        val (_, token) = Rules.user()
        val session = Rules.session(token)
        val vm = EmailVerifyViewModel()
        // An ok reply without a token still counts as verified, and the stored token is left as it
        // was rather than cleared.
        Rules.answering("auth.php", 200, """{"ok":true,"message":"done"}""") {
            vm.verifyCode("a@rules.test", "1", session)
            Rules.waitFor { !vm.isLoading.value }
        }
        assertTrue(vm.verified.value)
        assertEquals(token, storedToken)
    }

    @Test
    fun phoneCodeNeedsANumberOnFileAndOnlyTheSentCodeVerifies() {
        val vm = PhoneVerifyViewModel()
        fun done() = Rules.waitFor { !vm.isLoading.value }
        // A user created without a phone number is refused, and codeSent stays false.
        vm.sendCode(Rules.session(Rules.user().second)).also { done() }
        assertEquals("There is no phone number on file for this account.", vm.errorMessage.value)
        assertFalse(vm.codeSent.value)

        // nanoTime keeps the number unique across runs of this test, and modulo 10,000,000 limits
        // it to at most seven digits after +1555.
        val (user, token) = Rules.user(phoneNo = "+1555${System.nanoTime() % 10_000_000}")
        val session = Rules.session(token)
        vm.sendCode(session).also { done() }
        assertTrue(vm.codeSent.value)
        vm.verifyCode("bad", session).also { done() }
        assertEquals("Invalid or expired code.", vm.errorMessage.value)
        assertFalse(vm.verified.value)
        // The code the server sent by sms for the number on file verifies.
        vm.verifyCode(Rules.code("sms", user.phone), session).also { done() }
        assertTrue(vm.verified.value)
        // The profile reloads after verifying, so the wait ends once its phone flag reads 1.
        Rules.waitFor("the reloaded profile") { session.currentUser.value?.phone_verified == 1 }
    }

    @Test
    fun faceRefusalShowsTheServersTextOrTheFallbackAndNeverVerifies() {
        val vm = FaceVerifyViewModel()
        val selfie = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        // A new session is built for each upload, and a null token means signed out.
        fun upload(token: String?) = vm.uploadSelfie(selfie, Rules.session(token)).also { Rules.waitFor { !vm.isLoading.value } }
        // Without a session the call fails, and the fallback text is shown.
        upload(null)
        assertEquals("Face verification failed.", vm.errorMessage.value)
        // A refusal with an error field shows that text instead, and verified stays false in both
        // cases.
        Rules.answering("face-verify.php", 200, """{"ok":false,"error":"No face found."}""") { upload(Rules.user().second) }
        assertEquals("No face found.", vm.errorMessage.value)
        assertFalse(vm.verified.value)
    }
}
