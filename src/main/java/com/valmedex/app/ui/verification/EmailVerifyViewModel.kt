/*
 * Drives a two-step email check against a remote service: sendCode asks for a code for the trimmed
 * address, then verifyCode sends the address and the code and, on success, stores any returned
 * token in the session and reloads the profile. Each call runs in viewModelScope and reports
 * through read-only StateFlows: isLoading is true while it runs, errorMessage is cleared at the
 * start and set on any failure, and codeSent, verified and successMessage are set only on success.
 * Nothing here requires sendCode to run before verifyCode.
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

class EmailVerifyViewModel : ViewModel() {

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

    fun sendCode(email: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = ""
            try {
                val resp = ApiClient.emailVerifyService.sendCode(
                    mapOf("action" to "send_email_code", "email" to email.trim())
                )
                // Success needs both a 2xx status and ok == true in the body, so a 2xx with a null
                // body or with ok false goes to the error branch.
                if (resp.isSuccessful && resp.body()?.ok == true) {
                    _codeSent.value = true
                    _successMessage.value = "Verification code sent to $email"
                } else {
                    _errorMessage.value = resp.body()?.error ?: "Failed to send code."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun verifyCode(email: String, code: String, session: AppSession) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = ""
            try {
                val resp = ApiClient.emailVerifyService.verifyCode(
                    mapOf("action" to "verify_email_code", "email" to email.trim(), "code" to code.trim())
                )
                // Needs both a 2xx status and ok == true, as sendCode does.
                if (resp.isSuccessful && resp.body()?.ok == true) {
                    val body = resp.body()
                    // Only a non-null, non-empty token is saved, and the save happens before
                    // loadAuthenticatedProfile at the end of this branch, so that reload runs
                    // after the new token is stored.
                    body?.token?.let { if (it.isNotEmpty()) session.saveToken(it) }
                    _verified.value = true
                    _successMessage.value = "Email verified successfully!"
                    session.loadAuthenticatedProfile()
                } else {
                    _errorMessage.value = resp.body()?.error ?: "Invalid code."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                _isLoading.value = false
            }
        }
    }
}
