/*
 * Prepares each Robolectric run. startBackEnd fixes the installed signature and publishes the back
 * end's URL in system properties. appLog reads back what crash reporting logged, and await pumps
 * the main looper while polling.
 */
package com.fenravo.smartfront

import android.content.pm.Signature
import android.os.Looper
import com.fenravo.smartfront.backend.BackEnd
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The host's part: the back end stand-in on a loopback port with ServerConfig pointed at it, and
 * the app installed with a signing certificate.
 */
object AppHost {
    /**
     * This is the only certificate the back end accepts, so installing with other bytes makes its
     * validator answer 403.
     */
    val certificate = "SmartFront release certificate".toByteArray()

    fun startBackEnd(installedWith: ByteArray = certificate): BackEnd {
        val app = RuntimeEnvironment.getApplication()
        // Replaces the signatures the package manager reports for the app with installedWith
        // alone.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(installedWith))
        val backEnd = BackEnd(listOf(certificate)).start()
        System.setProperty("smartfront.sfUrl", backEnd.url)
        System.setProperty("smartfront.memberUrl", backEnd.url)
        return backEnd
    }

    /** The app's own log: Logger's lines and the HTTP exchanges, as crash reporting took them. */
    fun appLog() = ShadowLog.getLogsForTag("Crashlytics").map { it.msg }

    /** Runs the main thread's work until [condition] holds, for at most five seconds. */
    fun await(condition: () -> Boolean): Boolean {
        // 250 tries with 20 ms sleeps give about five seconds. The looper is idled before each
        // check so queued callbacks run first. A timeout returns false instead of throwing, so
        // callers wrap await in assertTrue.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }
}
