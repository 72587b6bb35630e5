/*
 * The app's one Retrofit client for ApiService: base URL from AppConfig, the app's Moshi as its
 * converter, and the mine service's token, once it holds one, as a Bearer Authorization header.
 */
package com.at.arknet.mine.http

import com.at.arknet.api.moshi
import com.at.arknet.export.mine.IMineService

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

import unnamed.AppConfig

object ApiClient {
    private val http = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = IMineService.getMineService().token.value as? String
            val request = chain.request()
            chain.proceed(
                if (token.isNullOrBlank()) request
                else request.newBuilder().header("Authorization", "Bearer $token").build()
            )
        }
        .build()

    private var built: Pair<String, ApiService>? = null

    /** The ApiService at AppConfig's base URL; rebuilt when that setting changes. */
    val api: ApiService
        @Synchronized get() {
            val baseUrl = AppConfig.baseUrl
            built?.let { (url, service) -> if (url == baseUrl) return service }
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(http)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(ApiService::class.java)
                .also { built = baseUrl to it }
        }
}
