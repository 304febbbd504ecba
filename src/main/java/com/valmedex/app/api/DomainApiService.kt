/*
 * Two suspend Retrofit calls to PHP endpoints that exchange loosely typed maps instead of model
 * classes, so callers must read keys and cast values themselves.
 */
package com.valmedex.app.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * DomainApiService.kt
 *
 * Calls the PHP endpoints:
 *   Andy_Domain_Valuator.php  → domain appraisal
 *   get-domain-offers.php     → domain offers
 */
interface DomainApiService {

    @POST("Andy_Domain_Valuator.php")
    suspend fun appraiseDomain(
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<Map<String, @JvmSuppressWildcards Any>>

    /**
     * scope travels as a URL query parameter, not in a body.
     */
    @GET("get-domain-offers.php")
    suspend fun getDomainOffers(
        @Query("scope") scope: String
    ): Response<Map<String, @JvmSuppressWildcards Any>>
}
