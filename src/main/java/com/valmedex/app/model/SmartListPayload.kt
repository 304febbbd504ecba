package com.valmedex.app.model

// ========== Smart List Models ==========

data class SmartListPayload(
    val category: String = "",
    val title: String = "",
    val description: String = "",
    val suggested_price: String = "",
    val price_min: Double? = null,
    val price_max: Double? = null,
    val confidence: Double? = null,
    val tags: List<String>? = null,
    val questions: List<String>? = null,
    val location: SmartListLocation? = null
)
