/*
 * Ignores both outcomes, so a call enqueued with it fires without reporting its response or error.
 */
package com.fenravo.smartfront.api

import retrofit2.Call
import retrofit2.Callback

class VoidCallback : Callback<Void> {
    override fun onFailure(call: Call<Void>?, t: Throwable?) {
        // empty
    }

    override fun onResponse(call: Call<Void>?, response: retrofit2.Response<Void>?) {
        // empty
    }
}
