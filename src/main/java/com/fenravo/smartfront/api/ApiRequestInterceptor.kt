/*
 * Rebuilds each request from its own method and body, keeping URL and headers, and passes the copy
 * on.
 */
package com.fenravo.smartfront.api

import okhttp3.Interceptor
import okhttp3.Response

object ApiRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder()
                .method(request.method(), request.body())
                .build()
        return chain.proceed(newRequest)
    }
}
