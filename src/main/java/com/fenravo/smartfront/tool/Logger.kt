/*
 * Sends tagged messages to Crashlytics as "[tag] msg" log lines.
 */
package com.fenravo.smartfront.tool

import com.crashlytics.android.Crashlytics

object Logger {
    fun log(tag: String, msg: String) {
        Crashlytics.log("[$tag] $msg")
    }
}
