package com.valmedex.app.api

import com.valmedex.app.model.BasicResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * FranchiseApiService.kt
 *
 * Retrofit interface for the franchise creation endpoint (create-franchisee.php).
 */
interface FranchiseApiService {

    @POST("create-franchisee.php")
    suspend fun createFranchise(
        @Body body: Map<String, @JvmSuppressWildcards String>
    ): Response<BasicResponse>
}
