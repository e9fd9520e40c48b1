/*
 * Builds the Retrofit PushApi against the configured memberUrl. It uses the same logging
 * interceptor as ApiClient, with PushRequestInterceptor at network level. The API paths start with
 * a slash, so they resolve from the host root and any path in memberUrl is dropped.
 */
package com.fenravo.smartfront.api

import android.content.Context
import com.fenravo.smartfront.tool.ServerConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class PushClient(ctx: Context) {
    val api: PushApi

    private lateinit var okHttpClient: OkHttpClient

    private lateinit var retrofit: Retrofit

    init {
        val builder = OkHttpClient.Builder()
            .addInterceptor(LoggingClient.getLoggingInterceptor())
            .addNetworkInterceptor(PushRequestInterceptor)
        okHttpClient = builder.build()
        val config = ServerConfig.getServerConfig(ctx)
        retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(config.memberUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        api = retrofit.create(PushApi::class.java)
    }
}
