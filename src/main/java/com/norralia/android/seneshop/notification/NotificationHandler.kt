/*
 * Receives pushed messages from the hub library, parses the "message" extra as JSON into a
 * Message, and acts on it in two independent ways: it shows a visible notification when the
 * message carries a notification part, and it runs a background catalog refresh when the payload
 * names the supported country. onReceive sets ctx and broadcaster, which sendNotification,
 * processSilent and showNotification all read later. After a refresh succeeds, an UPDATE_SUCCESS
 * local broadcast tells in-app listeners that the cache changed. The companion's
 * createChannelAndHandleNotifications creates the channel that showNotification posts to and
 * registers this class with the hub library.
 */
package com.norralia.android.seneshop.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.microsoft.windowsazure.notifications.NotificationsHandler
import com.microsoft.windowsazure.notifications.NotificationsManager
import com.norralia.android.seneshop.interactor.CacheCatalogInteractor
import com.norralia.android.seneshop.login.LoginActivity
import com.norralia.android.seneshop.models.notification.Message
import com.norralia.android.seneshop.models.notification.Payload
import com.norralia.android.seneshop.utilities.DateTimeUtil
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.SharedPreferencesUtil
import com.norralia.android.seneshop.utilities.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NotificationHandler : NotificationsHandler() {

    val TAG: String = NotificationHandler::class.java.simpleName

    private lateinit var mNotificationsManager: NotificationManager
    /**
     * Reset on every onReceive; because it is lateinit, reading it before the first onReceive
     * throws UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context

    lateinit var broadcaster : LocalBroadcastManager


    override fun onReceive(context: Context?, bundle: Bundle?) {

        // A null context from the library throws NullPointerException here, before anything else
        // runs.
        ctx = context!!
        broadcaster = LocalBroadcastManager.getInstance(ctx)
        // Only the "message" string extra is read; a null bundle or a missing key leaves json
        // null, and nothing happens.
        val json: String? = bundle?.getString("message")

        if(json != null) {

            try {
                val gson = Gson()
                // Gson gives null for an empty message rather than throwing.
                val message = gson.fromJson<Message>(json, Message::class.java) ?: throw JsonSyntaxException("empty message")
                sendNotification(message)
            }

            catch (e: JsonSyntaxException){
                // Malformed JSON is logged and dropped; only JsonSyntaxException is caught here.
                Log.e(TAG, "Failure to parse gson: \n \n $json \n \n Error: ${e.localizedMessage}")
            }

        }
    }

    /**
     * A single message can both show a notification and trigger a refresh, since the two checks do
     * not exclude each other.
     */
    private fun sendNotification(message: Message) {

        if(message.notification != null)
        {
            showNotification(message.notification.title, message.notification.body)
        }

        // A payload whose affectedCountries list lacks the supported country name is ignored
        // entirely.
        if(message.payload != null && message.payload.affectedCountries.contains(LocalizationUtil.cNSupportedCountryName))
        {
            // Build type and test flag must agree. A debug build with a test payload refreshes and
            // shows a notice, and a release build with a real payload refreshes silently. A debug
            // build with a real payload, or a release build with a test payload, does nothing.
            if(Util.isDebug() && message.payload.isTestNotification)
            {
                // Anything without categoryChangesReady is labelled "Product", even when
                // productChangesReady is also false.
                val detail = if(message.payload.categoryChangesReady) "Category" else "Product"
                val msg = "You got a silent Notification for $detail"
                processSilent(message.payload)
                showNotification("SeneShop Notification", msg)
            }
            else
            {
                if(!Util.isDebug() && !message.payload.isTestNotification)
                {
                    processSilent(message.payload)
                }
            }
        }
    }


    /**
     * Runs on Main through GlobalScope, so the work is not tied to any component's lifecycle. An
     * exception from the interactor is logged, and no broadcast is sent.
     */
    private fun processSilent(payload: Payload)
    {
        GlobalScope.launch (Dispatchers.Main) {
            try {

                // Categories are checked first, so when both flags are set only the categories are
                // refreshed.
                if(payload.categoryChangesReady)
                {

                    // Update cache if category changes are ready.
                    CacheCatalogInteractor.updateCategories()
                    broadcaster.sendBroadcast(Intent(UPDATE_SUCCESS))
                }
                else if(payload.productChangesReady)
                {
                    // Fetch only the products changed since the last recorded update.
                    val lastChangedDateTimeUTC = SharedPreferencesUtil.getLastChangedDateTimeUTC(ctx)
                    CacheCatalogInteractor.updateProducts(lastChangedDateTimeUTC)

                    // The stamp is written only after updateProducts returns normally, so a failed
                    // fetch keeps the old stamp and the next run asks for the same range.
                    SharedPreferencesUtil.setLastChangedDateTimeUTC(ctx, DateTimeUtil.getCurrentTimeAsDateString())
                    broadcaster.sendBroadcast(Intent(UPDATE_SUCCESS))
                }
            }

            catch (e: Exception)
            {
                Log.e(TAG, "[processSilent] onError error=${e.localizedMessage}")
            }
        }
    }

    /**
     * Tapping the notification opens LoginActivity, and CLEAR_TOP drops any activities above an
     * existing instance of it.
     */
    private fun showNotification(title: String?, message: String?) {
        val intent = Intent(ctx, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mNotificationsManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        val pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                .setContentText(message)
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setSound(defaultSoundUri)

        notificationBuilder.setContentIntent(pendingIntent)
        // The fixed NOTIFICATION_ID makes each new notification replace the previous one instead
        // of stacking.
        mNotificationsManager.notify(NOTIFICATION_ID, notificationBuilder.build())
    }

    companion object {
        const val NOTIFICATION_ID = 1
        const val NOTIFICATION_CHANNEL_ID = "seneshop-channel-id"
        const val NOTIFICATION_CHANNEL_NAME = "SeneShop Notification Hubs Channel"
        const val NOTIFICATION_CHANNEL_DESCRIPTION = "SeneShop Notification Hubs Channel"

        /**
         * Action string of the local broadcast sent after a successful refresh.
         */
        const val UPDATE_SUCCESS = "update_success"

        fun createChannelAndHandleNotifications(context: Context) {
            // Below O there are no channels to create; the handler is registered on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
                channel.description = NOTIFICATION_CHANNEL_DESCRIPTION
                channel.setShowBadge(true)

                val notificationManager = context.getSystemService(NotificationManager::class.java)
                notificationManager.createNotificationChannel(channel)
            }

            NotificationsManager.handleNotifications(context, "", NotificationHandler::class.java)
        }
    }

}
