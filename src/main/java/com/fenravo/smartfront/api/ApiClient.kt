/*
 * Builds the Retrofit ValidatorApi against the configured sfUrl and parses JSON with Gson. Every
 * request passes the shared logging interceptor first. It reaches ApiRequestInterceptor only when
 * it goes out on the network. Each instance owns a separate OkHttpClient.
 */
package com.fenravo.smartfront.api

import android.content.Context
import com.fenravo.smartfront.tool.ServerConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient(ctx: Context) {
    val api: ValidatorApi

    private lateinit var okHttpClient: OkHttpClient

    private lateinit var retrofit: Retrofit

    init {
        // The logging interceptor sits at application level, so each call is logged once.
        val builder = OkHttpClient.Builder()
                .addInterceptor(LoggingClient.getLoggingInterceptor())
                .addNetworkInterceptor(ApiRequestInterceptor)
        okHttpClient = builder.build()
        val config = ServerConfig.getServerConfig(ctx)
        // Retrofit throws here unless sfUrl ends with a slash.
        retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(config.sfUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        api = retrofit.create(ValidatorApi::class.java)
    }
}
