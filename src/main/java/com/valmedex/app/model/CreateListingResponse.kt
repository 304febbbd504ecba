/*
 * Holds the result of creating a listing, where listing_id stays null unless a value is supplied.
 */
package com.valmedex.app.model

data class CreateListingResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val listing_id: Int? = null
)
