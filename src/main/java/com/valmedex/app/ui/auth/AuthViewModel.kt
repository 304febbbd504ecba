/*
 * Runs sign-in and sign-up requests through the shared API client and exposes progress and results
 * as read-only state flows for the UI. Each call launches in viewModelScope, sets loading, clears
 * the old error, then either calls the caller's success callback or stores an error text. The
 * finally block resets loading on every path. Login hands the token to its callback without
 * keeping it, and clearMessages resets both message flows, which otherwise keep their last value.
 */
package com.valmedex.app.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valmedex.app.api.ApiClient
import com.valmedex.app.model.LoginRequest
import com.valmedex.app.model.RegisterRequest

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel : ViewModel() {

    private val _isLoading    = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * An empty string means no error, and both requests reset it to that when they start.
     */
    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow("")
    val successMessage: StateFlow<String> = _successMessage.asStateFlow()

    fun login(email: String, password: String, onSuccess: (token: String) -> Unit) {
        viewModelScope.launch {
            _isLoading.value    = true
            _errorMessage.value = ""
            try {
                val response = ApiClient.apiService.login(
                    body = LoginRequest(email = email.trim(), password = password)
                )
                if (response.isSuccessful) {
                    val env = response.body()
                    val token = env?.token
                    // A successful HTTP status with a missing or empty token is still treated as a
                    // failed login.
                    if (!token.isNullOrEmpty()) {
                        onSuccess(token)
                    } else {
                        // Prefers the body's error field, then its message, then a fixed text.
                        _errorMessage.value = env?.error ?: env?.message
                            ?: "Login failed. Please check your credentials."
                    }
                } else {
                    _errorMessage.value = "Server error (${response.code()}). Please try again."
                }
            } catch (e: Exception) {
                // Shows the exception's own message when it has one, otherwise a generic network
                // text.
                _errorMessage.value = e.message ?: "Network error. Please check your connection."
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun register(
        username: String,
        fullname: String,
        email: String,
        phone: String,
        password: String,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            _isLoading.value    = true
            _errorMessage.value = ""
            try {
                val response = ApiClient.apiService.register(
                    body = RegisterRequest(
                        username = username.trim(),
                        fullname = fullname.trim(),
                        email    = email.trim(),
                        phone    = phone.trim(),
                        password = password,
                    )
                )
                // Unlike login, success here also needs the body's ok flag to be true, so a 2xx
                // reply with ok false or no body takes the error branch.
                if (response.isSuccessful && response.body()?.ok == true) {
                    _successMessage.value = "Account created! Please sign in."
                    onSuccess()
                } else {
                    // For a non-2xx reply Retrofit's body() is null, so this falls through to
                    // "Registration failed."
                    _errorMessage.value = response.body()?.error
                        ?: response.body()?.message
                        ?: "Registration failed."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun clearMessages() {
        _errorMessage.value   = ""
        _successMessage.value = ""
    }
}
