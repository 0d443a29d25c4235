/*
 * Fetches the current FCM token and registers it with the notification hub. The resulting
 * registration ID and token are stored in default shared preferences, so later runs can skip the
 * network call. A CountDownLatch turns the asynchronous token request into a blocking wait on the
 * service's worker thread. The listener writes FCM_token before counting down, so the value is
 * visible after await returns. Then exactly one branch runs: a first registration, a
 * re-registration when the token changed, or nothing.
 */
package com.norralia.android.seneshop.notification

import android.app.IntentService
import android.content.Intent
import android.preference.PreferenceManager
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.microsoft.windowsazure.messaging.NotificationHub
import java.util.concurrent.CountDownLatch

/**
 * IntentService runs onHandleIntent on a worker thread, so the wait and the blocking register
 * calls stay off the main thread.
 */
class RegistrationIntentService : IntentService(TAG)
{
    /**
     * Created only inside the two registering branches.
     */
    private var hub: NotificationHub? = null
    /**
     * Stays null when the token request fails, and that null ends the run.
     */
    private var FCM_token: String? = null

    override fun onHandleIntent(intent: Intent?)
    {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        try
        {
            // Every path through the listener counts down exactly once, so await returns after
            // both success and failure.
            val tokenRequestDone = CountDownLatch(1)
            FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful)
                        {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException())
                            tokenRequestDone.countDown()
                            return@OnCompleteListener
                        }

                        FCM_token = task.result
                        tokenRequestDone.countDown()
                    })

            // Wait for the asynchronous token request to complete; without a token there is
            // nothing to register.
            tokenRequestDone.await()
            if (FCM_token == null) return

            var regID: String? = null
            // These keys are written together in both registering branches; their stored values
            // decide which branch runs.
            val storedRegistrationId = sharedPreferences.getString("registrationID", null)
            // Example: stored "A" with fetched "B" re-registers, while stored "B" with fetched "B"
            // falls to the log-only branch.
            val storedFcm = sharedPreferences.getString("FCMtoken", "")

            // No stored registration ID means the device has not registered with the hub yet.
            if (storedRegistrationId == null)
            {
                hub = NotificationHub("example-notification-hub", "Endpoint=sb://example-notification-hub.servicebus.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY", applicationContext)
                Log.d(TAG, "Attempting a new registration with NH using FMC token: $FCM_token")
                // register is a blocking network call, which is acceptable here because it runs
                // off the main thread.
                regID = hub?.register(FCM_token)?.registrationId;

                Log.d(TAG, "New NH Registration Successfully - RegId : $regID")
                // If register throws, neither key is written, so the next run tries again.
                sharedPreferences.edit().putString("registrationID", regID).apply()
                sharedPreferences.edit().putString("FCMtoken", FCM_token).apply()
            }

            // Re-register when the FCM token differs from the stored one.
            else if (storedFcm != FCM_token)
            {
                hub = NotificationHub("example-notification-hub", "Endpoint=sb://example-notification-hub.servicebus.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY", applicationContext)
                Log.d(TAG, "NH Registration refreshing with token : $FCM_token")
                regID = hub?.register(FCM_token)?.registrationId;

                Log.d(TAG, "New NH Registration Successfully - RegId : $regID")
                sharedPreferences.edit().putString("registrationID", regID).apply()
                sharedPreferences.edit().putString("FCMtoken", FCM_token).apply()

            }

            else
            {
                // The stored ID is reused, and nothing is sent to the hub.
                Log.d(TAG, "Previously Registered Successfully - RegId : $storedRegistrationId")
            }
        }
        catch (e: Exception)
        {
            // This catch also covers an InterruptedException from await and any failure inside
            // register.
            Log.e(TAG, "Failed to complete registration", e)
        }
    }

    companion object {
        /**
         * Also passed to the IntentService constructor, which uses it as the worker thread's name.
         */
        const val TAG = "RegIntentService"
    }

}
