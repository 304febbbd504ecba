/*
 * Holds suggested listing fields; text fields default to empty strings, and confidence and
 * questions default to null.
 */
package com.valmedex.app.model

data class AnalysisPayload(
    val category: String = "",
    val title: String = "",
    val price: String = "",
    val description: String = "",
    val confidence: Double? = null,
    val questions: List<String>? = null
)
