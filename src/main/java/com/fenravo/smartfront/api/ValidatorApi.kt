/*
 * Puts the token in the hash header and returns the raw, unparsed body.
 */
package com.fenravo.smartfront.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface ValidatorApi {
    @GET("/androidValidator")
    fun validate(@Header("hash") token: String): Call<ResponseBody>
}
