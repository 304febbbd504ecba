/*
 * Carries a chat reply in four optional text fields, all null by default.
 */
package com.valmedex.app.model

data class DianaChatResponse(
    val reply: String? = null,
    val message: String? = null,
    val response: String? = null,
    val answer: String? = null
)
