/*
 * Pairs a role with message content; both strings are required and non-null.
 */
package com.valmedex.app.model

data class DianaMessage(
    val role: String,
    val content: String
)
