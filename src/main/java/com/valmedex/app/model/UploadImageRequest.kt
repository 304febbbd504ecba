/*
 * Holds a base64 image to upload; Gson serializes file_extension under the key "extension",
 * defaulting to jpg.
 */
package com.valmedex.app.model

import com.google.gson.annotations.SerializedName

data class UploadImageRequest(
    val base64_image: String,
    @SerializedName("extension") val file_extension: String = "jpg",
    val franchise_id: String? = null
)
