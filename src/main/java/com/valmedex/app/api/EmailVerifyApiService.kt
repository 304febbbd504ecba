/*
 * Both calls POST a string map to the same auth.php path, so the map contents, not the URL, must
 * tell the server whether to send or check a code.
 */
package com.valmedex.app.api

import com.valmedex.app.model.BasicResponse
import com.valmedex.app.model.Envelope
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * EmailVerifyApiService.kt
 *
 * Retrofit calls for:
 * - auth.php (send/verify code)
 */
interface EmailVerifyApiService {

    // ─────────────────────────────────────────────────────────────
    // auth.php
    // ─────────────────────────────────────────────────────────────
    @POST("auth.php")
    suspend fun sendCode(
        @Body body: Map<String, String>
    ): Response<BasicResponse>

    /**
     * Unlike sendCode, the reply here is parsed as an Envelope of String, not a BasicResponse.
     */
    @POST("auth.php")
    suspend fun verifyCode(
        @Body body: Map<String, String>
    ): Response<Envelope<String>>
}
