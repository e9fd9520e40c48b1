/*
 * Drives MainActivity and its Browser WebView through Robolectric against a fresh loopback BackEnd
 * in each test. It covers the first load, redirects from intent extras, link routing in the
 * WebViewClient, logout, and signature validation. It also covers back navigation, the JavaScript
 * bridge named Android, the loading dialog and page dialogs. Each test calls open first, which
 * builds and sets up a new ActivityController. The activity, webView and web properties read
 * through that controller on every access, so they follow the latest open.
 */
package com.fenravo.smartfront.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.animation.Transformation
import android.webkit.CookieManager
import android.webkit.JsResult
import android.widget.ImageView
import android.view.animation.RotateAnimation
import com.crashlytics.android.Crashlytics
import com.fenravo.smartfront.AppHost
import com.fenravo.smartfront.backend.BackEnd
import com.fenravo.smartfront.jienem.R
import com.fenravo.smartfront.tool.AppInfo
import com.fenravo.smartfront.tool.TokenStore
import com.fenravo.smartfront.tool.UuidManager
import com.fenravo.smartfront.ui.dialog.LoadingDialog
import com.fenravo.smartfront.ui.main.webview.Browser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backEnd: BackEnd
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val webView get() = activity.findViewById<Browser>(R.id.webView)!!
    private val web get() = shadowOf(webView)

    @Before
    fun start() {
        backEnd = AppHost.startBackEnd()
    }

    @After
    fun stop() = backEnd.stop()

    /**
     * Puts redirectUrl even when it is null, so the intent carries the key with no URL behind it.
     */
    private fun open(redirectUrl: String? = null) {
        controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("redirectUrl", redirectUrl)).setup()
    }

    @Test
    fun mainScreenLoadsTheWebAppWithHeadersAndLogsCookies() {
        open()
        // With no redirect, the first load is the back end's root URL, sent with exactly these
        // four extra headers.
        assertEquals(backEnd.url, web.lastLoadedUrl)
        assertEquals(setOf("accessKey", "version", "Content-Type", "time"), web.lastAdditionalHttpHeaders.keys)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.userAgentString.endsWith(" SFAndroidApp"))
        // With no cookie set, the activity logs the word none.
        assertTrue("[MainBaseActivity] Cookie : none" in AppHost.appLog())
    }

    @Test
    fun redirectExtraIsLoadedOnceAndAlsoThroughOnNewIntent() {
        open(backEnd.url + "notice/1")
        assertEquals(backEnd.url + "notice/1", web.lastLoadedUrl)
        webView.loadUrl(backEnd.url + "other")
        // A pause and resume does not load the redirect again, because the extra is loaded only
        // once.
        controller.pause().resume()
        assertEquals(backEnd.url + "other", web.lastLoadedUrl)
        assertTrue(redirects(backEnd.url + "notice/2"))
    }

    private fun redirects(url: String): Boolean {
        // Blanking the page first means a refused redirect leaves about:blank. lastLoadedUrl
        // therefore equals url only if this redirect was loaded.
        webView.loadUrl("about:blank")
        // A new intent delivered to the paused activity reaches onNewIntent.
        controller.pause().newIntent(Intent().putExtra("redirectUrl", url)).resume()
        return web.lastLoadedUrl == url
    }

    @Test
    fun redirectOnlyToHttpUrlsOnTheAppsHostOrItsSubdomains() {
        open()
        // Worked cases: m.localhost is a subdomain of localhost and passes. badlocalhost only ends
        // with the host name and is refused. The ftp scheme, a URL ending in null, and an empty
        // URL are refused too.
        assertTrue(redirects("http://m.localhost/page"))
        assertFalse(redirects("http://badlocalhost/page"))
        assertFalse(redirects("ftp://localhost/page"))
        assertFalse(redirects(backEnd.url + "null"))
        assertFalse(redirects(""))
    }

    @Test
    fun linksGoToTheStoreOutsideOrIntoTheWebView() {
        open()
        val client = web.webViewClient
        // With back history available, a market link is opened outside, and the WebView also steps
        // back once.
        web.setCanGoBack(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=app"))
        assertEquals("market://details?id=app", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(1, web.goBackInvocations)

        // A link to another host becomes an ACTION_VIEW intent instead of loading in the WebView.
        client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/")
        val outside = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://elsewhere.example/", outside.action to outside.dataString)

        // A link on the app's own host loads in the WebView and starts no activity.
        client.shouldOverrideUrlLoading(webView, backEnd.url + "page")
        assertEquals(backEnd.url + "page", web.lastLoadedUrl)
        assertNull(shadowOf(app).nextStartedActivity)

        // With no app to open them, outside links are ignored.
        shadowOf(app).checkActivities(true)
        // Robolectric now fails any start whose intent no activity resolves. Both links still
        // return true, so the client absorbs that failure.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=app"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/"))
    }

    @Test
    fun logoutUnregistersTheDeviceClearsTheUserAndCookies() {
        open()
        // A user identifier and a cookie are set first, so the logout can be seen clearing them.
        Crashlytics.setUserIdentifier("member")
        CookieManager.getInstance().setCookie(backEnd.url, "session=1")
        // The logout URL still loads, and the activity also re-registers the device with no user
        // token.
        web.webViewClient.shouldOverrideUrlLoading(webView, backEnd.url + "member/logout")
        assertEquals(backEnd.url + "member/logout", web.lastLoadedUrl)
        assertEquals("", Crashlytics.userIdentifier)
        assertNull(CookieManager.getInstance().getCookie(backEnd.url))
        val deviceId = UuidManager(app).uuid
        assertTrue(AppHost.await { backEnd.registrations[deviceId] != null })
        assertNull(backEnd.registrations[deviceId]!!.userToken)
    }

    @Test
    fun appSignedWithAnotherCertificateGetsValidationErrorAndCloses() {
        // The back end started before the test is stopped first, because startBackEnd creates and
        // starts a new server on each call.
        backEnd.stop()
        // With other installed bytes, the app's signature hash is not in the back end's set, so
        // the validator answers 403.
        backEnd = AppHost.startBackEnd(installedWith = "another certificate".toByteArray())
        open()
        // The alert follows the HTTP answer, so the test polls for it.
        assertTrue(AppHost.await { ShadowAlertDialog.getLatestAlertDialog() != null })
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.error_app_validation), shadowOf(alert).message)
        val close = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.btn_close), close.text)
        close.performClick()
        assertTrue(AppHost.await { activity.isFinishing })
    }

    @Test
    fun onlyAnHttpErrorAnswerBlocksTheApp() {
        open()
        // The validator's 200 is logged, yet the signature hash sent to it must never appear in
        // that log.
        assertTrue(AppHost.await { AppHost.appLog().any { it.startsWith("[LogInterceptor] <-- 200") } })
        assertFalse(AppHost.appLog().any { AppInfo.getSignatureHash(app) in it })
        // With the server stopped, the validation that runs again on resume gets no HTTP answer at
        // all.
        backEnd.stop()
        controller.pause().resume()
        assertTrue(AppHost.await { "[MainBaseActivity] onFailure() " in AppHost.appLog() })
        // A failed connection is only logged: there is no alert and no finish, unlike a 403.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backLeavesOnLoginOrMainAndOtherwiseGoesBackOrHome() {
        open()
        // On the login page, back leaves the app.
        web.pushEntryToHistory(backEnd.url + "member/login")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // A second open builds a new controller, and the properties now point at it.
        open()
        web.pushEntryToHistory(backEnd.url + "shop")
        web.setCanGoBack(true)
        // With history available, back goes back inside the WebView.
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        web.setCanGoBack(false)
        // With no history, on a page other than the root, back loads the root URL and the activity
        // stays open.
        webView.loadUrl(backEnd.url + "shop")
        activity.onBackPressed()
        assertEquals(backEnd.url, web.lastLoadedUrl)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun joinCompleteTagsReportsRegistersForPushAndSavesTheToken() {
        open()
        // The page reaches the app through the JavaScript interface registered under the name
        // Android.
        val bridge = web.getJavascriptInterface("Android") as MainBaseActivity.YaJavascriptInterface
        // One joinComplete call tags crash reports, saves the token, and registers the device for
        // push with it.
        bridge.joinComplete("member-token")
        assertEquals("member-token", Crashlytics.userIdentifier)
        assertEquals("member-token", TokenStore.getToken(app))
        val deviceId = UuidManager(app).uuid
        assertTrue(AppHost.await { backEnd.registrations[deviceId] != null })
        assertEquals("member-token", backEnd.registrations[deviceId]!!.userToken)
    }

    @Test
    fun progressBridgeShowsARotatingLoadingDialogCyclingIconsAndHidesIt() {
        open()
        val bridge = web.getJavascriptInterface("Android") as MainBaseActivity.YaJavascriptInterface
        bridge.centerProgressOn()
        val dialog = ShadowDialog.getLatestDialog() as LoadingDialog
        assertTrue(dialog.isShowing)
        // Robolectric runs an endless animation for one turn only, so the frames are drawn here.
        val rotation = dialog.findViewById<ImageView>(R.id.ivBg)!!.animation
        assertTrue(rotation is RotateAnimation)
        val icon = dialog.findViewById<ImageView>(R.id.ivIcon)!!
        // Frames are drawn at explicit times, so the test, not the clock, advances the animation.
        var time = SystemClock.uptimeMillis()
        fun frame(): Int {
            rotation.getTransformation(time, Transformation())
            return shadowOf(icon.drawable).createdFromResId
        }
        // Each half-turn's last frame repeats the animation, and the next frame starts the next half-turn.
        val icons = listOf(frame()) + (1..3).map { time += 1000; frame().also { frame() } }
        // Worked case: at start, +1000, +2000 and +3000 ms the icons are 1, 2, 3 and then 1 again.
        // So each half-turn lasts 1000 ms and the three icons cycle.
        val cycle = listOf(R.drawable.loading_icon_1, R.drawable.loading_icon_2, R.drawable.loading_icon_3)
        assertEquals(cycle + cycle[0], icons)
        bridge.centerProgressOff()
        assertFalse(dialog.isShowing)
        // Showing the dialog again restarts the cycle at the first icon.
        bridge.centerProgressOn()
        assertEquals(cycle[0], frame())
    }

    @Test
    fun pageAlertAndConfirmDialogsAnswerThePage() {
        open()
        var buttons = 0
        // Opens a page alert or confirm through the chrome client and clicks one button. It
        // returns whether the page's result was confirmed and whether it was cancelled, and
        // records in buttons how many buttons were visible.
        fun ask(confirm: Boolean, button: Int): Pair<Boolean, Boolean> {
            var confirmed = false
            // The receiver gets the finished result, which is true after confirm and false after
            // cancel.
            val result = JsResult { confirmed = it.result }
            val chrome = web.webChromeClient
            if (confirm) chrome.onJsConfirm(webView, backEnd.url, "Sure?", result)
            else chrome.onJsAlert(webView, backEnd.url, "Saved", result)
            val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
            buttons = listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)
                .count { dialog.getButton(it).visibility == View.VISIBLE }
            dialog.getButton(button).performClick()
            // Idling runs the click handlers queued on the main thread before the result is read.
            shadowOf(Looper.getMainLooper()).idle()
            return confirmed to shadowOf(result).wasCancelled()
        }
        // An alert shows one button, and OK confirms it. A confirm shows two, where OK confirms
        // and the negative button cancels.
        assertEquals(true to false, ask(confirm = false, button = DialogInterface.BUTTON_POSITIVE))
        assertEquals(1, buttons)
        assertEquals(true to false, ask(confirm = true, button = DialogInterface.BUTTON_POSITIVE))
        assertEquals(2, buttons)
        assertEquals(false to true, ask(confirm = true, button = DialogInterface.BUTTON_NEGATIVE))
    }
}
