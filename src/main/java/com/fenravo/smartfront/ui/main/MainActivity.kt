/*
 * Main screen that rechecks the app signature with the server on every resume.
 */
package com.fenravo.smartfront.ui.main

class MainActivity : MainBaseActivity() {

    override fun onResume() {
        super.onResume()
        validateApp()
    }
}
