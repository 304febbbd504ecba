/*
 * Request body for image analysis: a base64 image with a JPEG default MIME type, an optional hint
 * and location fields that stay null unless given.
 */
package com.valmedex.app.model

/**
 * action defaults to the same string that analyzeListing sends as its query parameter.
 */
data class AnalyzeListingRequest(
    val action: String = "smartlist.analyze",
    val image_base64: String,
    val mime_type: String = "image/jpeg",
    val hint: String? = "Smart listing for sale",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val address: String? = null,
    val city: String? = null,
    val region: String? = null,
    val country: String? = null
)
