// Stand-in for FCM's received message (com.google.firebase.messaging), as Google's push servers would hand it over;
// public constructors let the platform side (a test) build one to deliver to a FirebaseMessagingService.
package com.google.firebase.messaging

class RemoteMessage @JvmOverloads constructor(
    val notification: Notification? = null
) {
    class Notification @JvmOverloads constructor(
        val body: String? = null
    )
}
