package com.valmedex.app.model

/**
 * Wrapper for a response carrying the branding object under a
 * "branding" key, together with the ok and error fields.
 */
data class FranchiseBrandingResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val branding: FranchiseBranding? = null
)
