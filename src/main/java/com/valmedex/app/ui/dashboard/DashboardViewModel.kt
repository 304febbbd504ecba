/*
 * Fetches up to 20 listings from the API and exposes them, a loading flag and an error text as
 * read-only state flows for the UI to collect. loadListings runs in viewModelScope, so its work is
 * cancelled when the ViewModel is cleared.
 */
package com.valmedex.app.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmedex.app.api.ApiClient
import com.valmedex.app.model.Listing
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DashboardViewModel : ViewModel() {

    private val _listings   = MutableStateFlow<List<Listing>>(emptyList())
    val listings: StateFlow<List<Listing>> = _listings.asStateFlow()

    private val _isLoading  = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    /**
     * Each call launches a new coroutine without cancelling earlier ones, so with overlapping
     * calls the last response to arrive decides the listings.
     */
    fun loadListings() {
        viewModelScope.launch {
            _isLoading.value    = true
            _errorMessage.value = ""
            try {
                // First parameter keeps its default; only the query map is passed
                val r = ApiClient.apiService.listings(body = mapOf("limit" to 20))
                if (r.isSuccessful) {
                    // A successful response with a missing body replaces any previous listings
                    // with an empty list.
                    _listings.value = r.body()?.listings ?: emptyList()
                } else {
                    // On a non-success HTTP status the previous listings are kept and only the
                    // error text changes.
                    _errorMessage.value = "Failed to load listings."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                // Runs after success, failure or exception, so the loading flag is always reset.
                _isLoading.value = false
            }
        }
    }
}
