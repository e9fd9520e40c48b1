/*
 * Rebuilds each request with its original method and body, keeping URL and headers, and proceeds
 * with that copy.
 */
package com.fenravo.smartfront.api

import okhttp3.Interceptor
import okhttp3.Response

object PushRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder()
            .method(request.method(), request.body())
            .build()
        return chain.proceed(newRequest)
    }
}
