// Stand-in for Firebase Cloud Messaging's entry point (com.google.firebase.messaging): the real one needs Google Play
// services and Google's push servers, which don't exist under Robolectric. The token is this install's, made here.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    /** A completed Task with the current push token. */
    val token: Task<String>
        get() = Tasks.forResult(currentToken)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance

        /** The push token the push service gave this install; the platform side may replace it. */
        @Volatile
        @JvmStatic
        var currentToken: String = "fcm-" + UUID.randomUUID().toString().replace("-", "")
    }
}
