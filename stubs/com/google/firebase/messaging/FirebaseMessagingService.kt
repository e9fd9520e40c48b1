// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging), whose servers
// can't be reached here. The host delivers new tokens and messages by calling the service, as the
// FCM client would.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String?) {
    }

    open fun onMessageReceived(message: RemoteMessage?) {
    }
}
