/*
 * Wraps one T in listing beside ok, error and message, all defaulting to null.
 */
package com.valmedex.app.model

data class SingleEnvelope<T>(
    val ok: Boolean? = null,
    val error: String? = null,
    val message: String? = null,
    val listing: T? = null
)
