/*
 * Runs one full launch in a single test method. It starts the loopback BackEnd and builds
 * IntroActivity from the package's launch intent. It then builds MainActivity from the intent that
 * IntroActivity started and waits for the app's first HTTP exchange to end. Finally it prints what
 * the main screen loaded, any alert, and the whole app log. It asserts nothing, so it reports what
 * happened rather than failing.
 */
package com.fenravo.smartfront

import android.os.Looper
import android.webkit.WebView
import com.fenravo.smartfront.jienem.R
import com.fenravo.smartfront.ui.intro.IntroActivity
import com.fenravo.smartfront.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Starts the app as a user launches it, with Robolectric as its host: App and the launcher
 * IntroActivity on an unrooted device with Play services, then MainActivity, against the back end
 * stand-in. Run by `mvn -q -Pstart test`; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val backEnd = AppHost.startBackEnd()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val intro = Robolectric.buildActivity(IntroActivity::class.java, launcher).setup().get()
        // MainActivity is built from IntroActivity's started intent, so it gets whatever extras
        // Intro handed on, such as redirectUrl.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(intro).nextStartedActivity).setup().get()
        // Either LogInterceptor line, success or failure, ends the wait. The result of await is
        // not checked, so after five seconds the run goes on either way.
        AppHost.await { AppHost.appLog().any { it.startsWith("[LogInterceptor] <-- END HTTP") || it.startsWith("[LogInterceptor] <-- HTTP FAILED") } }
        // The answer reaches the app on the main thread just after it is logged.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()

        val web = shadowOf(main.findViewById<WebView>(R.id.webView))
        println("Main screen loaded ${web.lastLoadedUrl} with headers ${web.lastAdditionalHttpHeaders}")
        // Only a shown alert, such as a validation error, is printed. With none,
        // getLatestAlertDialog gives null and nothing is printed.
        ShadowAlertDialog.getLatestAlertDialog()?.let { println("Alert: ${shadowOf(it).message}") }
        println("App log:")
        AppHost.appLog().forEach { println("  $it") }
        backEnd.stop()
    }
}
