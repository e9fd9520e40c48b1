/*
 * Hosts the web front end in one WebView and bridges it to native features. onCreate loads the
 * configured base URL, and each onResume loads a one-time "redirectUrl" extra if it points at the
 * base host or a subdomain. AppWebViewClient keeps in-host links inside the WebView, hands other
 * links to outside apps and triggers logout on the logout path. The page calls
 * YaJavascriptInterface to toggle a loading dialog and to report the member token, which registers
 * the device for push.
 */
package com.fenravo.smartfront.ui.main

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v7.app.AppCompatActivity
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.fenravo.smartfront.api.ApiClient
import com.fenravo.smartfront.api.PushApi
import com.fenravo.smartfront.api.PushClient
import com.fenravo.smartfront.api.VoidCallback
import com.fenravo.smartfront.jienem.R
import com.fenravo.smartfront.tool.AppInfo
import com.fenravo.smartfront.tool.Logger
import com.fenravo.smartfront.tool.ServerConfig
import com.fenravo.smartfront.tool.TokenStore
import com.fenravo.smartfront.tool.UuidManager
import com.fenravo.smartfront.tool.asContext
import com.fenravo.smartfront.ui.dialog.AlertHelper
import com.fenravo.smartfront.ui.dialog.LoadingDialog
import kotlinx.android.synthetic.main.activity_main.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import okhttp3.ResponseBody

abstract class MainBaseActivity : AppCompatActivity() {

    private val TAG = "MainBaseActivity"
    private var progressDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // CookieSyncManager must exist before the getInstance() calls in onResume, onPause and
        // onPageFinished. On Lollipop and later, CookieManager is used directly and flush()
        // replaces sync.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this)
        }
        setupWebView()
        logCookies()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets the next onResume read a "redirectUrl" delivered to the
        // running activity, instead of the original launch intent.
        setIntent(intent)
    }

    private fun setupWebView() {
        webView.webViewClient = AppWebViewClient()
        // Page script calls the annotated methods through a global object named "Android".
        webView.addJavascriptInterface(YaJavascriptInterface(), "Android")
        webView.loadUrl(ServerConfig.getServerConfig(this).sfUrl)
    }

    override fun onResume() {
        super.onResume()
        Logger.log(TAG, "onResume() ")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync()
        }
        // Runs on every resume, not only after creation, so a link from IntroActivity or
        // onNewIntent replaces the current page. A null or rejected URL leaves the page as it is.
        val uriString = extractRedirectUrl(intent)
        if (!uriString.isNullOrEmpty()) {
            webView.loadUrl(uriString)
        }
    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync()
        }
    }

    override fun onStop() {
        Logger.log(TAG, "onStop() ")
        // The dialog is dismissed and dropped on stop, so showProgress builds a fresh
        // LoadingDialog after the activity returns.
        if (progressDialog != null) {
            progressDialog?.dismiss()
        }
        progressDialog = null
        super.onStop()
    }

    private fun extractRedirectUrl(intent: Intent?): String? {
        if (intent != null && intent.extras != null) {
            val url: String? = intent.extras?.getString("redirectUrl")
            // Removing the extra makes the redirect one-shot, since otherwise every later resume
            // would reload the same URL. It acts on getIntent(), which is the same intent onResume
            // passes in.
            getIntent().removeExtra("redirectUrl")
            Logger.log(TAG, "checkRedirectUrl() url : $url")

            // Rejects empty URLs, any URL containing the text "null" anywhere, and those isAppUrl
            // refuses.
            if (url != null && url.isNotEmpty() && !url.contains("null") && isAppUrl(url)) {
                return url
            }
        }
        return null
    }

    private fun isAppUrl(url: String): Boolean {
        // Returns false when the base host, the scheme or the link's host cannot be parsed, so
        // relative or malformed links never count as in-app.
        val baseHost = Uri.parse(ServerConfig.getServerConfig(this).sfUrl).host?.toLowerCase() ?: return false
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.toLowerCase() ?: return false
        val host = uri.host?.toLowerCase() ?: return false
        if (scheme != "https" && scheme != "http") {
            return false
        }
        return host == baseHost || host.endsWith(".$baseHost")
    }

    private inner class AppWebViewClient : WebViewClient() {
        /**
         * Always returns true, so the WebView never navigates by itself. In-app links are reloaded
         * explicitly, and everything else is handed to other apps.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.log(TAG, "shouldOverrideUrlLoading() : $url")


            // Store links are checked first because isAppUrl would also reject them. This branch
            // additionally steps the WebView back.
            if (url != null && url.startsWith("market://")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                // With no app installed to open the link, it is ignored.
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
                view?.goBack()
            } else if (url != null && !isAppUrl(url)) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
            } else {
                url?.let { view?.loadUrl(it) }
                // The logout page is still loaded first. Then the native side clears the push
                // binding, the crash-report user id and all cookies.
                if (url != null && url.contains("/member/logout")) {
                    logout()
                }
            }
            return true
        }

        /**
         * Writes cookies to persistent storage after every page load so the web session is kept.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync()
            } else {
                CookieManager.getInstance().flush()
            }
        }
    }

    /**
     * Sends the app's signature hash asynchronously. Only an HTTP error response shows the
     * blocking alert; a network failure is just logged and the app stays usable.
     */
    fun validateApp() {
        ApiClient(this)
            .api
            .validate(AppInfo.getSignatureHash(this))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                    if (response != null && !response.isSuccessful) {
                        showValidationError()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    Logger.log(TAG, "onFailure() ")
                }
            })
    }

    /**
     * The close button finishes the activity, so a failed check ends the main screen.
     */
    private fun showValidationError() {
        AlertHelper.showAlert(this,
            R.string.error_app_validation,
            R.string.btn_close,
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                finish()
            })
    }

    /**
     * Back on a login or main page leaves the activity. Elsewhere it steps back through WebView
     * history, or loads the base URL when there is none. For example, "/item/5" opened from a
     * redirect has no history, so Back shows the base URL instead of closing.
     */
    override fun onBackPressed() {
        if (webView != null && webView.url?.isNotEmpty() == true) {
            val url = webView.url.orEmpty()
            val noBackUrls = listOf(
                "/member/login",
                "/main"
            )
            if (noBackUrls.any { url.contains(it) }) {
                super.onBackPressed()
            } else {
                if (! webView.canGoBack() && ! url.contains("/main")) {
                    webView.loadUrl(ServerConfig.getServerConfig(this).sfUrl)
                } else if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    super.onBackPressed()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    private fun showProgress() {
        // Skipped while finishing, since a dialog shown on a finishing activity would outlive its
        // window.
        if (isFinishing) {
            return
        }
        // Dismissing first keeps repeated calls from stacking dialogs, and an existing dialog is
        // reused instead of creating another.
        hideProgress()
        val dialog = progressDialog ?: LoadingDialog(this)
        dialog.show()
        progressDialog = dialog
    }

    private fun hideProgress() {
        progressDialog?.dismiss()
    }

    /**
     * Each step is local or an asynchronous request, so the logout page load never waits on the
     * server.
     */
    protected fun logout() {
        Logger.log(TAG, "tryLogout()")
        unregisterDevice()
        Crashlytics.setUserIdentifier("")
        clearCookies()
    }

    private fun clearCookies() {
        Logger.log(TAG, "clearCookie()")

        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passing null starts the asynchronous removal without waiting for its result.
            cookieManager.removeAllCookies(null)
        } else {
            cookieManager.removeAllCookie()
        }
    }

    private fun logCookies() {
        val url = ServerConfig.getServerConfig(this).sfUrl
        Logger.log(TAG, "Cookie url : $url")

        val cookieManager = CookieManager.getInstance()
        val cookie = cookieManager.getCookie(url)

        // Only whether a cookie exists is logged, never its value
        Logger.log(TAG, "Cookie : " + (if (cookie != null) "present" else "none"))
    }

    @Keep
    inner class YaJavascriptInterface {

        @JavascriptInterface
        fun joinComplete(ywtToken: String) {
            Crashlytics.setUserIdentifier(ywtToken)
            registerDevice(ywtToken)
            TokenStore.saveToken(asContext, ywtToken)
        }

        @JavascriptInterface
        fun centerProgressOn() {
            runOnUiThread { showProgress() }
        }

        @JavascriptInterface
        fun centerProgressOff() {
            runOnUiThread { hideProgress() }
        }
    }

    /**
     * Fetches the Firebase instance token asynchronously. On success, it sends that token with the
     * member token, the fixed "jienem" value, the platform and the device UUID. A failed token
     * lookup is ignored.
     */
    private fun registerDevice(ywtToken: String) {
        val instanceId = FirebaseInstanceId.getInstance()
        val task = instanceId.instanceId
        task.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
            override fun onSuccess(result: InstanceIdResult) {
                val newToken = result.token
                PushClient(this@MainBaseActivity)
                    .api
                    .updatePushToken(ywtToken,
                        newToken,
                        "jienem",
                        PushApi.getPlatform(),
                        UuidManager(this@MainBaseActivity).uuid)
                    .enqueue(VoidCallback())
            }
        })

        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
            }
        })
    }

    /**
     * Same token lookup as registerDevice, but the request goes to the registerDevice endpoint and
     * carries no member token.
     */
    private fun unregisterDevice() {
        val instanceId = FirebaseInstanceId.getInstance()
        val task = instanceId.instanceId
        task.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
            override fun onSuccess(result: InstanceIdResult) {
                val newToken = result.token
                PushClient(this@MainBaseActivity)
                    .api
                    .registerDevice(newToken,
                        "jienem",
                        PushApi.getPlatform(), UuidManager(this@MainBaseActivity).uuid)
                    .enqueue(VoidCallback())
            }
        })

        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
            }
        })
    }

}
