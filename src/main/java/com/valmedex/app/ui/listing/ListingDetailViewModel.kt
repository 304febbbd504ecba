/*
 * Fetches one listing by id and exposes it, a loading flag and an error text as read-only state
 * flows. loadListing checks the id, then sends the request in the view model's coroutine scope,
 * clearing any old error first and clearing the loading flag in finally.
 */
package com.valmedex.app.ui.listing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmedex.app.api.ApiClient
import com.valmedex.app.model.Listing
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ListingDetailViewModel : ViewModel() {

    private val _listing = MutableStateFlow<Listing?>(null)
    val listing: StateFlow<Listing?> = _listing.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    fun loadListing(listingId: Int) {
        // Ids of zero or below set an error without any request, leaving the loading flag and the
        // listing unchanged.
        if (listingId <= 0) {
            _errorMessage.value = "Invalid listing id."
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = ""
            try {
                val response = ApiClient.apiService.getListing(body = mapOf("id" to listingId))
                // Success needs both an HTTP success status and ok equal to true in the body.
                if (response.isSuccessful && response.body()?.ok == true) {
                    _listing.value = response.body()?.listing
                } else {
                    // Any earlier listing stays in place; only the error text changes.
                    _errorMessage.value = response.body()?.error ?: "Unable to load listing."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                _isLoading.value = false
            }
        }
    }
}
