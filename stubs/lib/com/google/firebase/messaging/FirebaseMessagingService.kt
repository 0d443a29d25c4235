// Stand-in for FCM's receiving service (com.google.firebase.messaging): Google's push servers don't exist here, so the
// platform side (a test) creates the service and calls onNewToken / onMessageReceived with a RemoteMessage it built.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onNewToken(pushToken: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
