// Stand-in for Crashlytics (com.crashlytics.android), which is not served here. It reports
// nothing to a server: once Fabric has started it, each log line goes to android.util.Log, and the
// user identifier that tags crash reports is kept.
package com.crashlytics.android

import android.content.Context
import android.util.Log
import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {
    override fun start(context: Context) {
        started = true
    }

    companion object {
        private const val TAG = "Crashlytics"
        private var started = false
        private var user: String? = null

        val userIdentifier: String?
            get() = user

        /**
         * Writes each line to logcat, while the real log(msg) only records it for crash reports.
         */
        fun log(msg: String) {
            // As in the real kit, lines logged before the start are dropped.
            if (started) Log.i(TAG, msg)
        }

        fun setUserIdentifier(identifier: String) {
            user = identifier
        }
    }
}
