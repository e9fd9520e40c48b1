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
     * HEADERS level logs the headers of every request and response through Logger, with the 'hash'
     * header redacted. Bodies, which carry the user and push tokens, are not logged.
     */
    private val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
        Logger.log(TAG, message)
    })
        .apply {
            level = HttpLoggingInterceptor.Level.HEADERS
            redactHeader("hash")
        }
}
