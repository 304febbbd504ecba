/*
 * Wraps an optional CurrentUser together with the ok and error fields, each defaulting to null.
 */
package com.valmedex.app.model

data class CurrentUserResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val user: CurrentUser? = null
)
