package com.fenravo.smartfront.api

import com.fenravo.smartfront.tool.Logger
import okhttp3.logging.HttpLoggingInterceptor

object LoggingClient {
    fun getLoggingInterceptor(): HttpLoggingInterceptor {
        return loggingInterceptor
    }

    /**
     * Used only inside the logger lambda.
     */
    private var TAG = "LogInterceptor"
    /**
     * BODY level logs the full headers and bodies of every request and response through Logger.
     */
    private val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
        Logger.log(TAG, message)
    })
        .apply { level = HttpLoggingInterceptor.Level.BODY }
}
