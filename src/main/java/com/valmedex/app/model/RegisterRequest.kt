/*
 * Registration body; action defaults to auth.register, and every other field is required.
 */
package com.valmedex.app.model

data class RegisterRequest(
    val action: String = "auth.register",
    val username: String,
    val fullname: String,
    val email: String,
    val phone: String,
    val password: String
)
