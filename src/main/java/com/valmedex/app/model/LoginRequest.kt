/*
 * Login body; action defaults to auth.login, while email and password are required.
 */
package com.valmedex.app.model

data class LoginRequest(
    val action: String = "auth.login",
    val email: String,
    val password: String
)
