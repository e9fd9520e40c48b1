package com.fenravo.smartfront

import android.content.pm.Signature
import android.os.Looper
import com.fenravo.smartfront.backend.BackEnd
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part: the back end stand-in on a loopback port with ServerConfig pointed at it, and
 * the app installed with a signing certificate.
 */
object AppHost {
    val certificate = "SmartFront release certificate".toByteArray()

    fun startBackEnd(installedWith: ByteArray = certificate): BackEnd {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(installedWith))
        val backEnd = BackEnd(listOf(certificate)).start()
        System.setProperty("smartfront.sfUrl", backEnd.url)
        System.setProperty("smartfront.memberUrl", backEnd.url)
        return backEnd
    }

    /** Runs the main thread's work until [condition] holds, for at most five seconds. */
    fun await(condition: () -> Boolean): Boolean {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }
}
