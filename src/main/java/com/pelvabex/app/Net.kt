/*
 * Builds one shared Retrofit implementation of Api when Net is first accessed. It uses an OkHttp
 * client with 20 second connect and 30 second read timeouts, an interceptor adding the stored
 * token, BASIC logging and Gson conversion.
 */
package com.pelvabex.app

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Net {
    /**
     * Retrofit requires a base URL that ends in a slash, and relative endpoint paths resolve
     * against it. The JVM system property api.base points it elsewhere, such as a local server.
     */
    val BASE: String = System.getProperty("api.base") ?: "https://backend.example/api/"

    val api: Api = Retrofit.Builder()
        .baseUrl(BASE)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                // Attaches the stored bearer token to every request, if present.
                .addInterceptor { chain ->
                    val req = chain.request().newBuilder().apply {
                        // Prefs.token is read on each request, so a token saved or cleared later
                        // applies to the next call; a null token sends no Authorization header.
                        Prefs.token?.let { header("Authorization", "Bearer $it") }
                    }.build()
                    chain.proceed(req)
                }
                .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(Api::class.java)
}
