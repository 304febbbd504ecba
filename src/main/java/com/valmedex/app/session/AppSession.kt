/*
 * Holds the signed-in state for the UI as read-only flows, each backed by a private mutable flow.
 * On construction it reads the stored token from TokenStore and, if one exists, passes it to
 * ApiClient. loadAuthenticatedProfile re-checks that state, then fetches the current user and the
 * user's franchises in turn and picks a franchise id. logout and the failure paths reset the same
 * group of flows. connectCheck separately probes the server and publishes the result as a flag and
 * a message, while Factory lets the ViewModel be built with a Context.
 */
package com.valmedex.app.session

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valmedex.app.api.ApiClient
import com.valmedex.app.model.CurrentUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AppSession(private val context: Context) : ViewModel() {
    private val tokenStore = TokenStore.getInstance(context)

    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    private val _currentUser = MutableStateFlow<CurrentUser?>(null)
    val currentUser: StateFlow<CurrentUser?> = _currentUser.asStateFlow()

    private val _franchiseId = MutableStateFlow<String?>(null)
    val franchiseId: StateFlow<String?> = _franchiseId.asStateFlow()

    private val _franchiseKey = MutableStateFlow<String?>(null)
    val franchiseKey: StateFlow<String?> = _franchiseKey.asStateFlow()

    private val _availableFranchises = MutableStateFlow<List<String>>(emptyList())
    val availableFranchises: StateFlow<List<String>> = _availableFranchises.asStateFlow()

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    private val _connectMessage = MutableStateFlow("Checking connection...")
    val connectMessage: StateFlow<String> = _connectMessage.asStateFlow()

    init {
        // Runs at construction so isLoggedIn reflects a token saved in an earlier run before any
        // observer reads it.
        refreshLoginState()
    }

    fun refreshLoginState() {
        val loggedIn = tokenStore.isLoggedIn()
        _isLoggedIn.value = loggedIn
        // A logged-out result does not touch ApiClient's token here; it is cleared to null in
        // logout.
        if (loggedIn) ApiClient.setToken(tokenStore.token)
    }

    fun loadAuthenticatedProfile() {
        viewModelScope.launch {
            // Re-reads the store first so a token saved or cleared since construction is taken
            // into account.
            refreshLoginState()
            if (!_isLoggedIn.value) {
                _currentUser.value = null
                _franchiseId.value = null
                _franchiseKey.value = null
                _availableFranchises.value = emptyList()
                return@launch
            }
            try {
                val res = ApiClient.apiService.currentUser()
                // A non-success response returns without changing the previous user, franchise or
                // list values.
                if (!res.isSuccessful) return@launch
                val cur = res.body()?.user
                _currentUser.value = cur
                // Blank ids become null, e.g. "  " trims to "" and is dropped, which sends control
                // into the fallback below.
                _franchiseId.value = cur?.franchise_id?.trim()?.takeIf { it.isNotEmpty() }
                // The key is reset on every successful profile load, so a key chosen earlier does
                // not carry over.
                _franchiseKey.value = null
                // Awaited in the same coroutine because the fallback below reads the list this
                // call fills.
                loadAvailableFranchises()
                // Fall back to the first franchise the user belongs to
                if (_franchiseId.value == null) {
                    // Stays null when the franchise list is empty as well.
                    _franchiseId.value = _availableFranchises.value.firstOrNull()
                }
            } catch (_: Exception) {
                // Any exception clears the same fields as the logged-out branch above.
                _currentUser.value = null
                _franchiseId.value = null
                _franchiseKey.value = null
                _availableFranchises.value = emptyList()
            }
        }
    }

    private suspend fun loadAvailableFranchises() {
        if (!_isLoggedIn.value) {
            _availableFranchises.value = emptyList()
            return
        }
        try {
            val res = ApiClient.apiService.listMine()
            // The list is kept only when the HTTP call succeeds and the body's ok flag is true; a
            // null franchises field still yields an empty list.
            if (res.isSuccessful && res.body()?.ok == true) {
                _availableFranchises.value = res.body()?.franchises ?: emptyList()
            } else {
                _availableFranchises.value = emptyList()
            }
        } catch (_: Exception) {
            _availableFranchises.value = emptyList()
        }
    }

    fun logout() {
        // The persisted token is removed before ApiClient's token and the flows, and isLoggedIn is
        // set false last.
        tokenStore.clear()
        ApiClient.setToken(null)
        _currentUser.value = null
        _franchiseId.value = null
        _franchiseKey.value = null
        _availableFranchises.value = emptyList()
        _isLoggedIn.value = false
    }

    fun setFranchiseId(id: String?) {
        _franchiseId.value = id
    }

    fun setFranchiseKey(key: String?) {
        _franchiseKey.value = key
    }

    fun saveToken(token: String) {
        tokenStore.save(token)
        ApiClient.setToken(token)
        // Refreshing after the save turns isLoggedIn true for a non-empty token; an empty token
        // leaves it false because TokenStore treats "" as absent.
        refreshLoginState()
    }

    fun connectCheck() {
        viewModelScope.launch {
            try {
                // Asks for a single listing as a light probe; only HTTP success and the ok flag
                // are read.
                val response = ApiClient.apiService.listings(body = mapOf("limit" to 1))
                val ok = response.isSuccessful && response.body()?.ok == true
                _isConnected.value = ok
                _connectMessage.value = if (ok) "Connected" else "Not connected"
            } catch (e: Exception) {
                _isConnected.value = false
                // Shows the exception's own message when it has one.
                _connectMessage.value = e.message ?: "Connection failed"
            }
        }
    }

    class Factory(private val context: Context) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because every requested class receives an AppSession.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AppSession(context) as T
        }
    }
}
