/*
 * Sends a new franchise's details to the franchise service and reports the outcome through three
 * state flows: a loading flag, an error text and a success text. Each call raises the loading flag
 * and clears the old error before the request. The finally block lowers the flag whether the call
 * succeeds, fails or throws.
 */
package com.valmedex.app.ui.misc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmedex.app.api.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AddFranchiseViewModel : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * An empty string means no error is shown.
     */
    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    /**
     * Nothing in this class resets this flow, so after one success it keeps its text through later
     * failed calls.
     */
    private val _successMessage = MutableStateFlow("")
    val successMessage: StateFlow<String> = _successMessage.asStateFlow()

    /**
     * Every field is trimmed before sending, so " F01 " goes out as "F01".
     */
    fun createFranchise(
        franchiseId: String,
        franchiseName: String,
        ownerName: String,
        ownerEmail: String,
        ownerPhone: String,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = ""
            try {
                val response = ApiClient.franchiseService.createFranchise(
                    mapOf(
                        "franchise_id"   to franchiseId.trim(),
                        "franchise_name" to franchiseName.trim(),
                        "owner_name"     to ownerName.trim(),
                        "owner_email"    to ownerEmail.trim(),
                        "owner_phone"    to ownerPhone.trim()
                    )
                )
                val body = response.body()
                // Both checks must pass. A 2xx status with ok false, or with a null body, takes
                // the error branch.
                if (response.isSuccessful && body?.ok == true) {
                    _successMessage.value = "Franchise created successfully!"
                    onSuccess()
                } else {
                    // The server's own error text is used when present. Otherwise the fixed
                    // fallback is shown.
                    _errorMessage.value = body?.error ?: "Failed to create franchise."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                _isLoading.value = false
            }
        }
    }
}
