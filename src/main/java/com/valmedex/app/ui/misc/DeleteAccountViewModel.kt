/*
 * Sends one request through the api service and checks only its HTTP status, not its body. The
 * loading and error flows follow the same pattern as other screens. They are raised and cleared at
 * the start, and the finally block lowers the loading flag.
 */
package com.valmedex.app.ui.misc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmedex.app.api.ApiClient
import com.valmedex.app.session.AppSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the account-deletion screen. On a successful deletion it
 * clears the session and reports the account as deleted.
 */
class DeleteAccountViewModel : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    /**
     * Nothing in this class sets this back to false, so it stays true once set.
     */
    private val _deleted = MutableStateFlow(false)
    val deleted: StateFlow<Boolean> = _deleted.asStateFlow()

    fun deleteAccount(session: AppSession, onDeleted: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = ""
            try {
                // Ask the backend to delete the account, then log the user out.
                val response = ApiClient.apiService.currentUser("auth.delete")
                // Logout comes before the flag and the callback. Anything reacting to either of
                // them sees a session that is already logged out.
                if (response.isSuccessful) {
                    session.logout()
                    _deleted.value = true
                    onDeleted()
                } else {
                    _errorMessage.value = "Failed to delete account. Please contact support."
                }
            } catch (e: Exception) {
                // An exception with no message falls back to a generic network error text.
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                _isLoading.value = false
            }
        }
    }
}
