/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed push token goes from onNewToken to
 * sendTokenToServer, which posts it with the stored user token, app name, platform code and device
 * id. A data message with title, textContents and redirectUrl becomes a notification that opens
 * MainActivity with redirectUrl as an extra.
 */
package com.fenravo.smartfront.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenravo.smartfront.api.PushApi
import com.fenravo.smartfront.api.PushClient
import com.fenravo.smartfront.api.VoidCallback
import com.fenravo.smartfront.jienem.R
import com.fenravo.smartfront.tool.Logger
import com.fenravo.smartfront.tool.TokenStore
import com.fenravo.smartfront.tool.UuidManager
import com.fenravo.smartfront.ui.main.MainActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        // Logs only whether a token arrived, never its value.
        Logger.log(TAG, "onNewToken: " + (if (token.isNullOrEmpty()) "none" else "present"))
        // A null or empty token is logged as none and never sent.
        token?.takeIf { it.isNotEmpty() }?.let(::sendTokenToServer)
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        // A message whose data map is empty shows no notification.
        if (message == null) return
        Logger.log(TAG, "From: ${message.from}")
        // The data payload must hold string values for title, textContents and redirectUrl. A
        // message that lacks one of them shows no notification.
        if (message.data.isNotEmpty()) {
            Logger.log(TAG, "Message data payload: " + message.data)
            val title = message.data["title"] ?: return
            val textContents = message.data["textContents"] ?: return
            val redirectUrl = message.data["redirectUrl"] ?: return
            sendNotification(title, textContents, redirectUrl)
        }
    }

    private fun sendNotification(title: String, textContents: String, redirectUrl: String) {
        val intent = Intent(this, MainActivity::class.java).apply {
            // With both flags, a MainActivity already on top receives the intent in onNewIntent
            // instead of being recreated.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("redirectUrl", redirectUrl)
        }

        // The truncated millisecond time is the request code, so each notification keeps its own
        // PendingIntent; a shared code would let FLAG_UPDATE_CURRENT overwrite earlier
        // notifications' redirectUrl.
        val pendingIntent = PendingIntent.getActivity(
            this, System.currentTimeMillis().toInt(),
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Priority and sound apply before Android O; from O on, the channel's importance governs
        // instead.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.icon_notification)
            .setContentTitle(title)
            .setContentText(textContents)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setStyle(NotificationCompat.BigTextStyle().bigText(textContents))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVibrate(LongArray(0))

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Repeating this for each notification does no harm: an existing channel keeps its
        // importance, and only its name and description are refreshed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                createNotificationChannel(this, NotificationManager.IMPORTANCE_DEFAULT))
        }

        // A millisecond-based id lets notifications stack rather than replace one another.
        notificationManager.notify(
            System.currentTimeMillis().toInt(),
            notificationBuilder.build())
    }

    /**
     * A notification posted to a channel id that does not exist is not shown on Android O and
     * later.
     */
    private val channelId = "default"

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannel(
        context: Context,
        importance: Int
    ): NotificationChannel {
        return NotificationChannel(channelId, "기본채널", importance).apply {
            description = context.getString(R.string.app_name)
            enableLights(true)
            lightColor = ContextCompat.getColor(context, android.R.color.darker_gray)
        }
    }

    /**
     * Each call builds a new PushClient; enqueue sends asynchronously and VoidCallback drops the
     * result, so a failed upload is not retried here.
     */
    private fun sendTokenToServer(pushToken: String) {
        val token = TokenStore.getToken(this)
        PushClient(this).api.updatePushToken(
            token,
            pushToken,
            "jienem",
            PushApi.getPlatform(),
            UuidManager(this).uuid
        )
            .enqueue(VoidCallback())
    }

    companion object {
        private const val TAG = "MyFirebaseMessagingService"
    }
}
