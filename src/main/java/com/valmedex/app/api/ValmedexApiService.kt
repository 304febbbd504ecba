/*
 * Routes most backend operations through the single index.php path and picks the operation by the
 * action query parameter, whose default each method supplies. Image uploads go to their own PHP
 * paths instead. Every call is a suspend function returning the raw Retrofit Response, so callers
 * check the status code and handle a possibly null body. Typed request classes carry login,
 * registration, listing creation and analysis, while plain maps carry the rest.
 */
package com.valmedex.app.api

import com.valmedex.app.model.AnalyzeListingRequest
import com.valmedex.app.model.AnalyzeListingResponse
import com.valmedex.app.model.BasicResponse
import com.valmedex.app.model.CreateFullListingRequest
import com.valmedex.app.model.CreateListingResponse
import com.valmedex.app.model.CurrentUserResponse
import com.valmedex.app.model.Envelope
import com.valmedex.app.model.FranchiseBrandingResponse
import com.valmedex.app.model.FranchiseListResponse
import com.valmedex.app.model.Listing
import com.valmedex.app.model.LoginRequest
import com.valmedex.app.model.RegisterRequest
import com.valmedex.app.model.SingleEnvelope
import com.valmedex.app.model.UploadImageRequest
import com.valmedex.app.model.UploadImageResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface ValmedexApiService {

    /**
     * Callers normally omit action; passing another string sends this body to a different
     * operation on the same path.
     */
    @POST("index.php")
    suspend fun login(
        @Query("action") action: String = "auth.login",
        @Body body: LoginRequest
    ): Response<Envelope<String>>

    @POST("index.php")
    suspend fun register(
        @Query("action") action: String = "auth.register",
        @Body body: RegisterRequest
    ): Response<Envelope<String>>

    /**
     * The empty map default lets callers invoke this with no arguments while a body is still sent.
     */
    @POST("index.php")
    suspend fun currentUser(
        @Query("action") action: String = "auth.me",
        @Body body: Map<String, String> = emptyMap()
    ): Response<CurrentUserResponse>

    @POST("index.php")
    suspend fun listMine(
        @Query("action") action: String = "franchise.listMine",
        @Body body: Map<String, String> = emptyMap()
    ): Response<FranchiseListResponse>

    @POST("index.php")
    suspend fun getBranding(
        @Query("action") action: String = "branding.get",
        @Body body: Map<String, String>
    ): Response<FranchiseBrandingResponse>

    /**
     * Map<String, Int> restricts every body value to an integer; this call wraps results in
     * Envelope, while getListing uses SingleEnvelope.
     */
    @POST("index.php")
    suspend fun listings(
        @Query("action") action: String = "listings.list",
        @Body body: Map<String, Int>
    ): Response<Envelope<List<Listing>>>

    @POST("index.php")
    suspend fun getListing(
        @Query("action") action: String = "listings.get",
        @Body body: Map<String, Int>
    ): Response<SingleEnvelope<Listing>>

    @POST("index.php")
    suspend fun createFullListing(
        @Query("action") action: String = "listings.createFull",
        @Body body: CreateFullListingRequest
    ): Response<CreateListingResponse>

    @POST("index.php")
    suspend fun analyzeListing(
        @Query("action") action: String = "smartlist.analyze",
        @Body body: AnalyzeListingRequest
    ): Response<AnalyzeListingResponse>

    /**
     * Values are typed Any? so branding fields may be passed as null alongside strings or numbers.
     */
    @POST("index.php")
    suspend fun updateBranding(
        @Query("action") action: String = "branding.update",
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<BasicResponse>

    // ─────────────────────────────────────────────────────────────
    // Uploads
    // ─────────────────────────────────────────────────────────────
    @POST("upload-listing-image.php")
    suspend fun uploadListingImage(
        @Body body: UploadImageRequest
    ): Response<UploadImageResponse>

    /**
     * Logo and header uploads share the request and response types of listing images and differ
     * only in path.
     */
    @POST("upload-logo.php")
    suspend fun uploadLogo(
        @Body body: UploadImageRequest
    ): Response<UploadImageResponse>

    @POST("upload-header-image.php")
    suspend fun uploadHeaderImage(
        @Body body: UploadImageRequest
    ): Response<UploadImageResponse>
}
