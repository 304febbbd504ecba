/*
 * Builds one shared Retrofit instance and exposes a typed service for each API, so every service
 * uses the same base URL and the same HTTP client. A single OkHttp interceptor reads the current
 * token on every request and adds a bearer header when the token is non-empty. Calling setToken
 * with a new value changes the header on the next request without rebuilding anything, and calling
 * it with null or "" stops sending the header.
 */
package com.valmedex.app.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit client for every service. The base URL is the site the models resolve images
 * against, unless the JVM system property valmedex.baseUrl (read when this object is built) names
 * another, as runs and tests do to reach the stand-in server in stubs/.
 */
object ApiClient {

    /**
     * Volatile because setToken may be called on the main thread while the interceptor reads the
     * token on OkHttp's worker threads; without it a request could miss a just-set token.
     */
    @Volatile
    private var token: String? = null

    /** While a token is set, every request carries it as "Authorization: Bearer <token>". */
    fun setToken(token: String?) {
        this.token = token
    }

    /**
     * Retrofit.Builder.baseUrl throws unless the URL ends in "/", so an override in the system
     * property must end in a slash too.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("valmedex.baseUrl") ?: "https://realty.example/App/")
        .client(
            OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request()
                    // The token is read once into a local, so the emptiness check and the header
                    // use the same value even if setToken runs in between.
                    val current = token
                    // A null or empty token sends the request unchanged rather than sending
                    // "Bearer " with nothing after it.
                    chain.proceed(
                        if (current.isNullOrEmpty()) request
                        else request.newBuilder().header("Authorization", "Bearer $current").build()
                    )
                }
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Every service is created from the same Retrofit instance, so all of them share the
     * interceptor and base URL, and all are built when the object first loads.
     */
    val apiService: ValmedexApiService = retrofit.create(ValmedexApiService::class.java)
    val dianaChatService: DianaChatApiService = retrofit.create(DianaChatApiService::class.java)
    val franchiseService: FranchiseApiService = retrofit.create(FranchiseApiService::class.java)
    val emailVerifyService: EmailVerifyApiService = retrofit.create(EmailVerifyApiService::class.java)
    val phoneVerifyService: PhoneVerifyApiService = retrofit.create(PhoneVerifyApiService::class.java)
    val faceVerifyService: FaceVerifyApiService = retrofit.create(FaceVerifyApiService::class.java)
    val domainService: DomainApiService = retrofit.create(DomainApiService::class.java)
}
