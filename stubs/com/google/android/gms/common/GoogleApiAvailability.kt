// Stand-in for Play services' availability check (com.google.android.gms.common), a device service
// whose real check verifies Google's signed app on the device. It reports the status of the device
// it stands in for: available, unless the host sets another status.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

class GoogleApiAvailability private constructor() {
    var status = ConnectionResult.SUCCESS

    fun isGooglePlayServicesAvailable(context: Context): Int = status

    fun isUserResolvableError(status: Int): Boolean = when (status) {
        ConnectionResult.SERVICE_MISSING,
        ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
        ConnectionResult.SERVICE_DISABLED,
        ConnectionResult.SERVICE_INVALID -> true
        else -> false
    }

    /**
     * Ignores requestCode and adds no button, while the real dialog offers a fix whose result
     * returns with requestCode.
     */
    fun getErrorDialog(activity: Activity, status: Int, requestCode: Int): Dialog {
        val problem = when (status) {
            ConnectionResult.SERVICE_MISSING -> "is not installed"
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> "must be updated"
            ConnectionResult.SERVICE_DISABLED -> "is disabled"
            else -> "is not working (status $status)"
        }
        return AlertDialog.Builder(activity)
            .setMessage("Google Play services $problem on this device.")
            .create()
    }

    companion object {
        private val instance = GoogleApiAvailability()

        fun getInstance() = instance
    }
}
