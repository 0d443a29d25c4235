/*
 * Registers this device for push messages and shows incoming push notifications. When Firebase
 * issues a new token, it is saved to shared preferences and then sent to the backend: a pass key
 * is fetched first and then passed into the device registration call along with device identity,
 * country and app source info. When a message carries a notification payload, a system
 * notification that opens MainActivity is posted and an in-process local broadcast announces it.
 */
package com.norralia.android.seneshop.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.network.SeneMobileClient
import com.norralia.android.seneshop.network.responseBody.DeviceRegistrationBody
import com.norralia.android.seneshop.network.responseBody.SeneMobilePassKeyBody
import com.norralia.android.seneshop.utilities.SharedPreferencesUtil
import com.norralia.android.seneshop.utilities.Util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SeneShopFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(pushToken: String) {
        print("--> DeviceToken: $pushToken")

        SharedPreferencesUtil.setToken(applicationContext, pushToken)

        // The token is already saved before this coroutine starts, so it is kept even if
        // registration fails. The pass key request must finish before registration because its
        // result is part of the request body. Any exception from either call is caught and only
        // printed, so a failed registration is not retried here.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val passKey = SeneMobileClient.seneMobileApi.getPassKey(SeneMobilePassKeyBody())
                    .passKey
                val deviceId = SeneCart.deviceInfo.deviceId
                val deviceType = SeneCart.deviceInfo.deviceType
                val appSourceInfo = Util.getAppSourceInfo(applicationContext)
                val countryCode = SeneCart.currentCountry

                val deviceRegistrationRequest = DeviceRegistrationBody(
                    passKey,
                    deviceId,
                    pushToken,
                    deviceType,
                    "seneshop",
                    countryCode,
                    appSourceInfo
                )
                val registrationResponse =
                    SeneMobileClient.seneMobileApi.registerDevice(deviceRegistrationRequest)

                print("--> success: ${registrationResponse.success} - message: ${registrationResponse.message}")
            } catch (e: Exception) {
                print("--> ${e.localizedMessage}")
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Data-only messages have a null notification and produce no visible notification.
        if (remoteMessage.notification != null) {
            println("--> remoteMessage: ${remoteMessage.notification?.body}")
            showNotification(remoteMessage)
        }
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be sent only once, and
        // FLAG_ACTIVITY_CLEAR_TOP lets an existing MainActivity be reused with the activities
        // above it cleared.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The builder refers to its channel by CHANNEL_ID, and on Android 8 and higher a channel
        // with that id must already exist for the notification to appear.
        val notificationBuilder =
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentTitle(getString(R.string.channel_name))
                .setContentText(remoteMessage.notification?.body).setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 makes each new notification replace the one before it instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build())

        // The broadcast stays inside this app's process, so only receivers registered through
        // LocalBroadcastManager for NOTIFICATION_DISPLAYED receive it.
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent(NOTIFICATION_DISPLAYED))
    }

    companion object {
        const val CHANNEL_ID = "SeneShopFirebaseMessagingService"
        const val NOTIFICATION_DISPLAYED = "notification_displayed"
    }
}
