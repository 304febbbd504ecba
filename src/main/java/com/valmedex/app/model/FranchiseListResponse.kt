package com.valmedex.app.model

/**
 * Response shape for the franchise list, a {ok, franchises: [...]}
 * object.  List is kept nullable so a missing field does not
 * throw during deserialisation.
 */
data class FranchiseListResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val franchises: List<String>? = null
)
