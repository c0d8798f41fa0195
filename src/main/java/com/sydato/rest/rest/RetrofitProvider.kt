/*
 * Builds Retrofit clients that parse JSON with Gson and deliver callbacks on the main thread.
 */
package com.sydato.rest.rest

import android.os.Handler
import android.os.Looper

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The base URL gets a trailing slash because Retrofit refuses a base URL without one.
 */
object RetrofitProvider {
    /**
     * Calls of the API answer on the main thread.
     */
    @JvmStatic
    fun <T> newApi(api: Class<T>, baseUrl: String): T = Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(api)
}
