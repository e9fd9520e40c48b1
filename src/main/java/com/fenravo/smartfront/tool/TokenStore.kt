package com.fenravo.smartfront.tool

import android.content.Context

/**
 * Persists one token string in a private SharedPreferences file named after this object.
 */
object TokenStore {
    private val TAG = TokenStore::class.java.simpleName
    private val PREF_KEY = "pref_key_ywt"

    fun saveToken(ctx: Context, ywtToken: String) {
        val sharedPreferences = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE)

        val editor = sharedPreferences.edit()
        editor.putString(PREF_KEY, ywtToken)
        // apply writes to disk asynchronously, but the in-memory value is readable at once.
        editor.apply()
    }

    fun getToken(ctx: Context): String {
        val sharedPreferences = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        // Returns an empty string when no token was saved.
        return sharedPreferences.getString(PREF_KEY, "") ?: ""
    }
}
