/*
 * Declares the two form-encoded POSTs to push/users that PushClient builds. updatePushToken adds
 * the user's token field. registerDevice sends only the push token, app name, platform code and
 * device id. Both return Call<Void>, so any response body is discarded.
 */
package com.fenravo.smartfront.api

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PushApi {
    @FormUrlEncoded
    @POST("/push/users")
    fun updatePushToken(
        @Field("token") token: String,
        @Field("pushToken") pushToken: String,
        @Field("appName") appName: String,
        @Field("deviceOs") deviceOs: String,
        @Field("deviceId") deviceId: String
    ): Call<Void>

    @FormUrlEncoded
    @POST("/push/users")
    fun registerDevice(
        @Field("pushToken") pushToken: String,
        @Field("appName") appName: String,
        @Field("deviceOs") deviceOs: String,
        @Field("deviceId") deviceId: String
    ): Call<Void>

    /**
     * Callers send PushApi.getPlatform() as deviceOs; it returns "1".
     */
    companion object {
        private var platform = "1"

        fun getPlatform(): String {
            return platform
        }
    }
}
