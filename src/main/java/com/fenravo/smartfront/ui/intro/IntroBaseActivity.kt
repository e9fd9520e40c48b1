/*
 * Shared intro logic. A Play services check may show Google's resolution dialog. A hand-off starts
 * MainActivity with at most one "redirectUrl" extra, taken from the launching intent, and then
 * finishes this screen.
 */
package com.fenravo.smartfront.ui.intro

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.fenravo.smartfront.ui.main.MainActivity

abstract class IntroBaseActivity : AppCompatActivity() {

    fun isPlayServicesAvailable(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val status = apiAvailability.isGooglePlayServicesAvailable(this)

        if (status != ConnectionResult.SUCCESS) {
            // Only resolvable errors get a dialog, and cancelling it closes the activity. Other
            // failures just return false and leave the screen open.
            if (apiAvailability.isUserResolvableError(status)) {
                val errorDialog = apiAvailability.getErrorDialog(this, status, 0)
                errorDialog.setOnCancelListener { finish() }
                errorDialog.show()
            }
            return false
        }
        return true
    }

    fun redirectToMain() {
        val intent = Intent(this, MainActivity::class.java)
        val currentIntent = this.intent

        if (currentIntent != null) {
            val redirectUrls = mutableListOf<String>()
            val data = currentIntent.data
            if (data != null) {
                redirectUrls.add(data.toString())
            }

            val bundle = currentIntent.extras
            val urlExtra = if (bundle != null) bundle.getString("redirectUrl", null) else null
            if (urlExtra != null) {
                redirectUrls.add(urlExtra)
            }

            redirectUrls
                .filter { it.isNotEmpty() }
                .filter { it != "null" }
                .forEach { url -> intent.putExtra("redirectUrl", url) }


        }
        startActivity(intent)
        finish()
    }
}
