/*
 * Declares one suspend Retrofit call that POSTs a DianaChatRequest and returns the raw Response,
 * so callers check the status before reading the body.
 */
package com.valmedex.app.api

import com.valmedex.app.model.DianaChatRequest
import com.valmedex.app.model.DianaChatResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * DianaChatApiService.kt
 *
 * Retrofit interface for the Diana chat backend.
 */
interface DianaChatApiService {

    @POST("diana-chat-api.php")
    suspend fun chat(
        @Body body: DianaChatRequest
    ): Response<DianaChatResponse>
}
