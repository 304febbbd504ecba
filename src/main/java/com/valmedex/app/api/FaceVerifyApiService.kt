/*
 * One suspend call posts an UploadImageRequest to face-verify.php and returns the raw Response
 * wrapping a BasicResponse.
 */
package com.valmedex.app.api

import com.valmedex.app.model.BasicResponse
import com.valmedex.app.model.UploadImageRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * FaceVerifyApiService.kt
 *
 * Retrofit interface for the face-verify.php endpoint.
 */
interface FaceVerifyApiService {

    @POST("face-verify.php")
    suspend fun verifyFace(@Body body: UploadImageRequest): Response<BasicResponse>
}
