/*
 * Wraps a WebView so that it is configured right after layout inflation, sends a fixed set of
 * extra headers on each single-argument load, and shows the page's JavaScript alert() and
 * confirm() as native dialogs. The Chrome client hands each script dialog to showJsDialog. Each
 * dialog button then answers the pending JsResult, which resumes the waiting script.
 */
package com.fenravo.smartfront.ui.main.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.fenravo.smartfront.tool.AppInfo
import com.fenravo.smartfront.tool.Logger
import com.fenravo.smartfront.tool.isContextAlive
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Browser : WebView {
    companion object {
        private val TAG = "Browser"
    }

    // Extra headers sent with every loadUrl() call
    private val headers = hashMapOf(
            "accessKey" to "YOUR_ACCESS_KEY",
            "version" to AppInfo.getVersion(),
            "Content-Type" to "application/json",
            "time" to formatTimestamp("yyyy-MM-dd HH:mm:ss.SSS")
    )

    private fun formatTimestamp(format: String) = SimpleDateFormat(format, Locale.KOREA).format(Date())

    /**
     * The only constructor takes attributes, so the view is built from a layout or with explicit
     * attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Routing the one-argument overload through the header overload means callers cannot drop
     * these headers by accident.
     */
    override fun loadUrl(url: String) {
        super.loadUrl(url, headers)
    }

    override fun onFinishInflate() {
        // Settings are applied before super.onFinishInflate, so the view is configured before
        // inflation completes.
        setupWebView()
        super.onFinishInflate()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Logger.log(TAG, "onJsAlert() $message, url:$url")
                showJsDialog(message, result, false)
                // Returning true tells WebView this client handles the dialog, so showJsDialog
                // must always end in confirm() or cancel().
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Logger.log(TAG, "onJsConfirm() $message, url:$url")
                showJsDialog(message, result, true)
                return true
            }
        }

        settings.apply {
            javaScriptEnabled = true
            pluginState = WebSettings.PluginState.ON

            // mixedContentMode only exists from API 21 (Lollipop), so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            setSavePassword(false)

            setAppCacheEnabled(false)
            cacheMode = WebSettings.LOAD_NO_CACHE

            domStorageEnabled = true

            useWideViewPort = true
            loadWithOverviewMode = true
            loadsImagesAutomatically = true
            builtInZoomControls = false
            setSupportZoom(true)
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(false)
            setGeolocationEnabled(true)
            allowFileAccess = true
            databaseEnabled = true
            // The suffix is added to the default user agent rather than replacing it.
            userAgentString += " SFAndroidApp"
        }
    }

    private fun showJsDialog(message: String?, result: JsResult?, isConfirm: Boolean) {
        if (!context.isContextAlive() || message == null) {
            // The page's script waits for an answer, so a dialog that can't be shown is cancelled.
            result?.cancel()
            return
        }
        // With no result object there is nothing to answer, so no dialog is shown.
        result ?: return

        // Making the dialog non-cancelable forces a button press, so the result is always settled.
        // An alert gets only the confirming button. A confirm also gets a cancel button, which
        // makes the script's confirm() return false.
        AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("확인", ConfirmClickListener(result))
                .apply {
                    if (isConfirm) setNegativeButton("취소", CancelClickListener(result))
                }
                .show()
    }

    private class CancelClickListener(private val result: JsResult) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) = result.cancel()

    }

    private class ConfirmClickListener(private val result: JsResult) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) = result.confirm()
    }
}
