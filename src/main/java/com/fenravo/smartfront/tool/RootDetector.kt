/*
 * Guesses whether the device is rooted from three signals: a test-keys build tag, known su or
 * Superuser file paths, and whether `which su` prints anything.
 */
package com.fenravo.smartfront.tool

import android.os.Build

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object RootDetector {
    fun isDeviceRooted(): Boolean {
        // Short-circuits, so the file probes and the spawned process run only when earlier checks
        // find nothing.
        return checkTestKeys() || checkSuExistence() || checkRootCommand()
    }

    private fun checkTestKeys(): Boolean {
        val buildTags = Build.TAGS
        // Build.TAGS may be null, which counts as not rooted.
        return buildTags?.contains("test-keys") ?: false
    }

    private fun checkSuExistence(): Boolean {
        val pathList = arrayOf("/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su")

        for (path in pathList) {
            if (File(path).exists()) return true
        }
        return false
    }

    private fun checkRootCommand(): Boolean {
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val bufferedReader = BufferedReader(InputStreamReader(process!!.inputStream))
            // A first output line means which located su; any Throwable, such as which being
            // absent, yields false.
            return bufferedReader.readLine() != null
        } catch (e: Throwable) {
            return false
        } finally {
            process?.destroy()
        }
    }
}
