/*
 * Upload result with every field nullable, so each one stays null when the response omits it.
 */
package com.valmedex.app.model

data class UploadImageResponse(
    val success: Boolean? = null,
    val message: String? = null,
    val image_path: String? = null,
    val filename: String? = null
)
