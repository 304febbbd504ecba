package com.valmedex.app.api

import com.valmedex.app.model.BasicResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * PhoneVerifyApiService.kt
 *
 * Retrofit interface for the phone.php (Phone Verify) endpoint.
 * Handles sending a verification code and verifying the code the user enters.
 */
interface PhoneVerifyApiService {

    @POST("phone.php")
    suspend fun sendCode(@Body body: Map<String, String>): Response<BasicResponse>

    /**
     * Posts to the same endpoint as sendCode, so the body keys tell the calls apart. Both reply
     * with BasicResponse.
     */
    @POST("phone.php")
    suspend fun verifyCode(@Body body: Map<String, String>): Response<BasicResponse>
}
