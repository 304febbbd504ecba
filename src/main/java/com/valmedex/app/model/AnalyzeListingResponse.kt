/*
 * Carries an analysis result, and every field is nullable and defaults to null.
 */
package com.valmedex.app.model

data class AnalyzeListingResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val smartlist: SmartListPayload? = null,
    val analysis: AnalysisPayload? = null
)
