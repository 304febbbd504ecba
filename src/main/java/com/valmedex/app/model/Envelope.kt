/*
 * Wraps a result with status, error, message, token, expiry and a generic listings payload, all
 * nullable.
 */
package com.valmedex.app.model

data class Envelope<T>(
    val ok: Boolean? = null,
    val error: String? = null,
    val message: String? = null,
    val token: String? = null,
    val expires_at: String? = null,
    val listings: T? = null
)
