package com.valmedex.app.ui.listing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmedex.app.api.ApiClient
import com.valmedex.app.model.Listing
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ListingsViewModel : ViewModel() {

    private val _listings = MutableStateFlow<List<Listing>>(emptyList())
    val listings: StateFlow<List<Listing>> = _listings.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    private var currentPage = 1
    /**
     * Sent as the limit for every page request.
     */
    private val pageSize = 20
    private var loadJob: Job? = null

    fun loadListings(reset: Boolean = false) {
        // A next page is not asked for again while a page is still on its way.
        if (!reset && loadJob?.isActive == true) return
        // A reset empties the list at once, before the first page arrives.
        if (reset) {
            currentPage = 1
            _listings.value = emptyList()
        }
        val previous = loadJob
        loadJob = viewModelScope.launch {
            // A reset drops the page still on its way, so it cannot land in the fresh list.
            previous?.cancelAndJoin()
            _isLoading.value = true
            _errorMessage.value = ""
            try {
                val response = ApiClient.apiService.listings(
                    body = mapOf("limit" to pageSize, "page" to currentPage)
                )
                if (response.isSuccessful) {
                    // A missing body counts as an empty page, yet the page number still advances.
                    val newListings = response.body()?.listings ?: emptyList()
                    // Appends the fetched page unless this is a fresh load.
                    _listings.value = if (reset) newListings else _listings.value + newListings
                    // The page advances only after a successful response, so a failed page is
                    // requested again on the next call.
                    currentPage++
                } else {
                    _errorMessage.value = "Failed to load listings."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                _isLoading.value = false
            }
        }
    }
}
