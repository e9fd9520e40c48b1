/*
 * Entry screen that on every resume first blocks rooted devices with an alert whose OK button
 * closes it. Otherwise, once Google Play services are usable, it hands control to the main screen
 * through the base class.
 */
package com.fenravo.smartfront.ui.intro

import android.content.DialogInterface
import com.fenravo.smartfront.jienem.R
import com.fenravo.smartfront.tool.RootDetector
import com.fenravo.smartfront.ui.dialog.AlertHelper

class IntroActivity : IntroBaseActivity() {

    override fun onResume() {
        super.onResume()
        if (RootDetector.isDeviceRooted()) {
            AlertHelper.showAlert(
                this,
                R.string.not_available_on_rooted_device,
                android.R.string.ok,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    finish()
                })
            return
        }
        if (isPlayServicesAvailable()) {
            redirectToMain()
        }
    }

}
