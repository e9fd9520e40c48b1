/*
 * Exercises MyFirebaseMessagingService against a loopback BackEnd that is started before each test
 * and stopped after it. A new push token must reach POST /push/users together with the saved
 * member token, and an empty token must send nothing. A data message must post a notification that
 * opens MainActivity with its redirectUrl.
 */
package com.fenravo.smartfront.fcm

import android.app.NotificationManager
import android.content.Context
import com.fenravo.smartfront.AppHost
import com.fenravo.smartfront.backend.BackEnd
import com.fenravo.smartfront.tool.TokenStore
import com.fenravo.smartfront.tool.UuidManager
import com.fenravo.smartfront.ui.main.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance of the class for each test, so every test gets a freshly created
     * service.
     */
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    private lateinit var backEnd: BackEnd

    @Before
    fun start() {
        backEnd = AppHost.startBackEnd()
    }

    @After
    fun stop() = backEnd.stop()

    @Test
    fun newTokenIsSentWithTheSavedUserToken() {
        TokenStore.saveToken(app, "member-token")
        service.onNewToken("push-token")
        val deviceId = UuidManager(app).uuid
        // The registration arrives asynchronously, so the test polls the back end. The expected
        // value shows that the app sends appName jienem and deviceOs 1.
        assertTrue(AppHost.await { backEnd.registrations[deviceId] != null })
        assertEquals(BackEnd.Registration("push-token", "jienem", "1", "member-token"), backEnd.registrations[deviceId])
        // Neither token may appear in the app log, since that log is what crash reporting keeps.
        assertFalse(AppHost.appLog().any { "push-token" in it || "member-token" in it })
    }

    @Test
    fun emptyTokenIsNotSent() {
        service.onNewToken("")
        // An absence can't be awaited, so a fixed 500 ms wait gives any send time to arrive.
        Thread.sleep(500)
        assertTrue(backEnd.registrations.isEmpty())
    }

    @Test
    fun messagePostsNotificationThatOpensMainWithItsRedirectUrl() {
        val url = backEnd.url + "notice/7"
        // This message carries only a title, and single() below passes only if it posted no
        // notification.
        service.onMessageReceived(RemoteMessage("sender", mapOf("title" to "Notice")))
        service.onMessageReceived(RemoteMessage("sender",
            mapOf("title" to "Notice", "textContents" to "A new notice", "redirectUrl" to url)))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("default", notification.channelId)
        assertEquals("Notice", shadowOf(notification).contentTitle)
        // Firing the content intent starts the activity that the notification targets, with its
        // extras.
        notification.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals(url, opened.getStringExtra("redirectUrl"))
    }
}
