/*
 * Drives a two-step phone verification: first asking the server to send a code, then submitting
 * the code the user typed. Each step runs in viewModelScope, raises isLoading, clears the error,
 * and calls the phone verify service with an action map. The outcome sets a flag and success
 * message, or an error message. The UI observes the read-only StateFlows.
 */
package com.valmedex.app.ui.verification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmedex.app.api.ApiClient
import com.valmedex.app.session.AppSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PhoneVerifyViewModel : ViewModel() {

    /**
     * True from the start of a request until its finally block runs, so the UI can block input
     * during a call.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow("")
    val successMessage: StateFlow<String> = _successMessage.asStateFlow()

    private val _codeSent = MutableStateFlow(false)
    val codeSent: StateFlow<Boolean> = _codeSent.asStateFlow()

    private val _verified = MutableStateFlow(false)
    val verified: StateFlow<Boolean> = _verified.asStateFlow()

    fun sendCode(session: AppSession) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = ""
            try {
                val res = ApiClient.phoneVerifyService.sendCode(mapOf("action" to "send_code"))
                // Success needs an HTTP success status and ok == true in the body; a 2xx reply
                // with ok false or no body takes the error branch.
                if (res.isSuccessful && res.body()?.ok == true) {
                    _codeSent.value = true
                    _successMessage.value = "Code sent to your registered phone number."
                } else {
                    // Uses the server's error text, or the fixed message when the body or its
                    // error field is null.
                    _errorMessage.value = res.body()?.error ?: "Failed to send code."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                // Runs after success, error or exception, so loading is reset in every case.
                _isLoading.value = false
            }
        }
    }

    fun verifyCode(code: String, session: AppSession) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = ""
            try {
                // The code is trimmed so surrounding whitespace from input is not sent.
                val res = ApiClient.phoneVerifyService.verifyCode(
                    mapOf("action" to "verify_code", "code" to code.trim())
                )
                if (res.isSuccessful && res.body()?.ok == true) {
                    _verified.value = true
                    _successMessage.value = "Phone verified successfully!"
                    // The session's profile is reloaded only on success, after verified and the
                    // message are set.
                    session.loadAuthenticatedProfile()
                } else {
                    _errorMessage.value = res.body()?.error ?: "Invalid code."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                _isLoading.value = false
            }
        }
    }
}
