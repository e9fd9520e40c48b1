/*
 * Launches IntroActivity under Robolectric to check the start-up gate. Starting the app stores a
 * UUID and starts crash reporting, and a device with Play services goes on to MainActivity. A
 * rooted device, or one without Play services, stops at a dialog that closes Intro. The redirect
 * URL is handed on from the extra or from the intent's data.
 */
package com.fenravo.smartfront.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.fenravo.smartfront.AppHost
import com.fenravo.smartfront.jienem.R
import com.fenravo.smartfront.tool.Logger
import com.fenravo.smartfront.ui.intro.IntroActivity
import com.fenravo.smartfront.ui.main.MainActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class IntroTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun deviceWithPlayServices() {
        GoogleApiAvailability.getInstance().status = ConnectionResult.SUCCESS
    }

    private fun launch(intent: Intent = Intent(app, IntroActivity::class.java)) =
        Robolectric.buildActivity(IntroActivity::class.java, intent).setup().get()

    @Test
    fun startStoresUuidStartsCrashReportingAndOpensIntro() {
        // This is read before any activity exists, so the UUID was stored when the application
        // started. The empty default would fail the check below.
        val uuid = app.getSharedPreferences("UUIDManager", Context.MODE_PRIVATE).getString("pref_key", "")
        assertTrue(uuid!!.isNotEmpty())
        Logger.log("Test", "started")
        // Logger's lines reach the Crashlytics tag only after crash reporting has started, so this
        // proves it started.
        assertTrue("[Test] started" in AppHost.appLog())

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(IntroActivity::class.java.name, launcher.component!!.className)
        launch(launcher)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun rootedDeviceGetsAlertAndNeverTheMainScreen() {
        // Having test-keys among the build tags is what marks this device as rooted.
        ShadowBuild.setTags("release-keys,test-keys")
        val intro = launch()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.not_available_on_rooted_device), shadowOf(alert).message)
        assertNull(shadowOf(app).nextStartedActivity)
        // The positive button finishes Intro. Finishing can be queued, so the test polls for it.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.await { intro.isFinishing })
    }

    @Test
    fun playServicesUnavailableShowsErrorDialogWhoseCancelClosesIntro() {
        // SERVICE_MISSING counts as user-resolvable, so Intro shows Play services' error dialog
        // instead of moving on.
        GoogleApiAvailability.getInstance().status = ConnectionResult.SERVICE_MISSING
        val intro = launch()
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(intro.isFinishing)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.cancel()
        assertTrue(AppHost.await { intro.isFinishing })
    }

    @Test
    fun redirectUrlIsHandedOnWithTheExtraWinningAndEmptyOrNullDropped() {
        // Launches Intro with the given data URI and redirectUrl extra, and returns the
        // redirectUrl that the started MainActivity intent carries.
        fun handedOn(data: String?, extra: String?): String? {
            val intent = Intent(app, IntroActivity::class.java).setData(data?.let(Uri::parse))
            if (extra != null) intent.putExtra("redirectUrl", extra)
            launch(intent)
            return shadowOf(app).nextStartedActivity.getStringExtra("redirectUrl")
        }
        // Worked cases: the extra wins when both are set. An extra of the literal text null, or an
        // empty extra, falls back to the data. With neither set, no redirectUrl is passed.
        assertEquals("https://sf.example/extra", handedOn("https://sf.example/data", "https://sf.example/extra"))
        assertEquals("https://sf.example/data", handedOn("https://sf.example/data", "null"))
        assertEquals("https://sf.example/data", handedOn("https://sf.example/data", ""))
        assertNull(handedOn(null, null))
    }
}
