package com.fenravo.smartfront.tool

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64

import java.security.MessageDigest

object AppInfo {
    private val version = "1.1.10"

    fun getVersion() = version


    /**
     * @param ctx context whose package signature is read
     * @return Base64-encoded SHA-256 hash of the first signature, or an empty string
     */
    fun getSignatureHash(ctx: Context): String {
        // Stays empty when the package reports no signatures or any step throws.
        var hash = ""
        try {
            //# SHA-256 KeyHash
            val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
            val signatures = packageInfo?.signatures
            if (null != signatures && signatures.size > 0) {
                // Only the first signature is hashed; any later ones are ignored.
                val md = MessageDigest.getInstance("SHA-256")
                md.update(signatures[0].toByteArray())

                // Base64.DEFAULT appends a line break, which this trim removes.
                hash = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim { it <= ' ' }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return hash
    }
}
