/*
 * Keeps one random UUID in private preferences, generated on first construction and reused
 * afterwards until the preferences are cleared.
 */
package com.fenravo.smartfront.tool

import android.content.Context

import java.util.UUID

class UuidManager(context: Context) {
    private val prefs = context.getSharedPreferences("UUIDManager", Context.MODE_PRIVATE)

    val uuid: String
        get() = prefs.getString("pref_key", "") ?: ""

    init {
        // UUID does not exist yet, create it
        if (uuid.isEmpty()) {
            val uuid = UUID.randomUUID().toString()
            prefs.edit().putString("pref_key", uuid).apply()
        }
    }
}
