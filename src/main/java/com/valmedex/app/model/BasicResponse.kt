/*
 * Holds a generic outcome whose ok, error and message fields all default to null.
 */
package com.valmedex.app.model

data class BasicResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val message: String? = null
)
