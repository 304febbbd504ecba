/*
 * Pairs a message string with a list of DianaMessage values, and neither field has a default, so
 * both must be given.
 */
package com.valmedex.app.model

data class DianaChatRequest(
    val message: String,
    val messages: List<DianaMessage>
)
