// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging): the sender and
// the data payload.
package com.google.firebase.messaging

class RemoteMessage(val from: String?, val data: Map<String, String>)
