package com.fenravo.smartfront.tool

import android.app.Activity
import android.app.Fragment
import android.content.Context

val Context.asContext: Context
    get() = this

/**
 * Returns false for any context that is neither an Activity nor a Fragment.
 */
fun Context.isContextAlive(): Boolean {
    // Viewed as Any so that it can be checked against Fragment
    val self: Any = this
    return if (this is Activity) {
        !isFinishing
    } else {
        if (self is Fragment) {
            self.activity.isContextAlive() && self.isAdded
        } else false
    }
}
