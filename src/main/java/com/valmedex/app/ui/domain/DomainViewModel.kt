/*
 * Sends domain appraisal requests and fetches domain offers through ApiClient.domainService,
 * publishing the results, a loading flag, and error and success texts as state flows. Both methods
 * share isLoading and errorMessage, so if they run together, whichever finishes first clears
 * loading while the other is still pending. successMessage is set only by a successful appraisal
 * and is not cleared anywhere in this class.
 */
package com.valmedex.app.ui.domain

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmedex.app.api.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DomainViewModel : ViewModel() {

    private val _isLoading      = MutableStateFlow(false); val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _errorMessage   = MutableStateFlow(""); val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()
    private val _successMessage = MutableStateFlow(""); val successMessage: StateFlow<String> = _successMessage.asStateFlow()
    private val _appraisalResult = MutableStateFlow<Map<String, Any?>?>(null)
    val appraisalResult: StateFlow<Map<String, Any?>?> = _appraisalResult.asStateFlow()
    private val _domainOffers   = MutableStateFlow<List<Map<String, Any?>>>(emptyList())
    val domainOffers: StateFlow<List<Map<String, Any?>>> = _domainOffers.asStateFlow()

    /**
     * The three inputs are only trimmed and then sent as strings, so " 500 " is sent as "500" and
     * non-numeric prices are not rejected here.
     */
    fun appraiseDomain(domainName: String, askingPrice: String, minPrice: String) {
        viewModelScope.launch {
            // Clearing the previous result before the request means a failed appraisal leaves it
            // null rather than showing the earlier one.
            _isLoading.value = true; _errorMessage.value = ""; _appraisalResult.value = null
            try {
                val resp = ApiClient.domainService.appraiseDomain(mapOf(
                    "domain" to domainName.trim(),
                    "asking_price" to askingPrice.trim(),
                    "min_price" to minPrice.trim()
                ))
                if (resp.isSuccessful) {
                    // If the body is null, the result stays null even though the success message
                    // is still set.
                    _appraisalResult.value = resp.body()
                    _successMessage.value = "Domain appraised successfully!"
                } else {
                    _errorMessage.value = "Appraisal failed."
                }
            } catch (e: Exception) { _errorMessage.value = e.message ?: "Network error." }
            finally { _isLoading.value = false }
        }
    }

    /**
     * The scope string is passed through unchanged to getDomainOffers.
     */
    fun loadDomainOffers(scope: String = "mine") {
        viewModelScope.launch {
            _isLoading.value = true; _errorMessage.value = ""
            try {
                val resp = ApiClient.domainService.getDomainOffers(scope)
                if (resp.isSuccessful) {
                    @Suppress("UNCHECKED_CAST")
                    _domainOffers.value = (resp.body()?.get("offers") as? List<Map<String, Any?>>) ?: emptyList()
                } else { _errorMessage.value = "Failed to load domain offers." }
            } catch (e: Exception) { _errorMessage.value = e.message ?: "Network error." }
            finally { _isLoading.value = false }
        }
    }
}
