/*
 * Sets up process-wide state when the app starts and routes update and notification events to the
 * user. onCreate stores device info and a Room database on SeneCart, turns on Stetho, creates
 * notification channels, and registers this class for activity lifecycle callbacks and process
 * lifecycle updates. AppLifecycleObserver calls the update methods, which show dialogs or start
 * screens on the activity that onActivityCreated last recorded. A local "notification_displayed"
 * broadcast makes a logged-in session fetch push products, and onNotificationsRetrieved relays
 * NOTIFICATIONS_UPDATED to local listeners.
 */
package com.norralia.android.seneshop

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.room.Room

import com.facebook.stetho.Stetho
import com.norralia.android.seneshop.database.CatalogDatabase
import com.norralia.android.seneshop.interactor.NotificationsInteractor
import com.norralia.android.seneshop.interactor.responder.NotificationsResponder
import com.norralia.android.seneshop.models.DeviceInfo
import com.norralia.android.seneshop.notification.NotificationHandler
import com.norralia.android.seneshop.productRefresh.ProductRefreshActivity
import com.norralia.android.seneshop.utilities.SharedPreferencesUtil
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOk
import com.norralia.android.seneshop.utilities.showDialogOKCancel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 *
 * the application class will handle initializations when the app starts
 *
 */

class SeneApp : Application(), AppLifecycleObserver.AppUpdateCallback, AppLifecycleObserver.UpdateCatalogCallback, Application.ActivityLifecycleCallbacks, NotificationsResponder {

    /**
     * Used as the log tag when the push product fetch fails.
     */
    val TAG = SeneApp::class.java.simpleName

    companion object {
        /**
         * Local broadcast action sent through broadcastManager once notifications are retrieved,
         * so screens can register for it and refresh.
         */
        const val NOTIFICATIONS_UPDATED = "NOTIFICATIONS_UPDATED"
    }

    /**
     * The activity most recently passed to onActivityCreated, used as the context for update
     * dialogs and screens; it stays null until the first activity is created.
     */
    private var currentActivity: Activity? = null
    /**
     * Assigned in onCreate, so onNotificationsRetrieved running before then would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var broadcastManager: LocalBroadcastManager

    override fun onCreate() {
        super.onCreate()
        SeneCart.deviceInfo = createDeviceInfo()
        // If the schema version changes and no migration exists, Room drops and rebuilds the
        // tables, so stored catalog data is lost rather than failing at open.
        SeneCart.database = Room.databaseBuilder(this, CatalogDatabase::class.java, "SeneShop.db")
                .fallbackToDestructiveMigration()
                .build()
        initStetho()
        createNotificationChannel()
        createDefaultNotificationChannel()
        // The two channels above are created first, so the handler runs with them already
        // registered on Android O and later.
        NotificationHandler.createChannelAndHandleNotifications(this)
        registerActivityLifecycleCallbacks(this)

        broadcastManager = LocalBroadcastManager.getInstance(this)
        // The receiver is registered through LocalBroadcastManager, so it only gets broadcasts
        // sent inside this process.
        broadcastManager.registerReceiver(notificationReceiver, IntentFilter("notification_displayed"))

        // This app is passed twice, once as the update callback and once as the catalog callback.
        val appObserver = AppLifecycleObserver(this, this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(appObserver)
    }

    override fun updateRequired() {
        // If no activity has been created yet, no dialog is shown and the event is dropped.
        currentActivity?.let { context ->
            Util.showDialogOk(context, getString(R.string.update_required), getString(R.string.update_required_message)) {
                // Opens the store listing through a market URI; FLAG_ACTIVITY_NEW_TASK is needed
                // because the Application context calls startActivity.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norralia.android.seneshop"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }

    override fun updateAvailable() {
        currentActivity?.let { context ->
            Util.showDialogOKCancel(context, getString(R.string.update_available), getString(R.string.update_available_message),
                    {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norralia.android.seneshop"))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    },
                    {})
        }
    }

    override fun updateStarted() {
        // currentActivity must already be set, or this throws NullPointerException.
        // The Application context starts this activity, so it needs a new task.
        startActivity(Intent(currentActivity!!, ProductRefreshActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun updateFinished() {
        // Finishes whatever activity was created last; after updateStarted that is
        // ProductRefreshActivity once its onCreate has run.
        currentActivity!!.finish()
    }

    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // When no user is logged in, the broadcast is ignored and nothing is fetched.
            if (!SeneCart.isLoggedIn) {
                return
            }

            // Runs on the main dispatcher in GlobalScope, so no lifecycle cancels it; any
            // exception is logged, with an empty string when it has no message.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    NotificationsInteractor(this@SeneApp).getPushProducts()
                } catch (e: Exception) {
                    Log.e(TAG, e.localizedMessage ?: "")
                }
            }
        }
    }

    override fun onNotificationsRetrieved() {
        broadcastManager.sendBroadcast(Intent(NOTIFICATIONS_UPDATED))
    }

    private fun createDeviceInfo(): DeviceInfo {
        val deviceId = SharedPreferencesUtil.getUUID(this)
        // The device type is 4 when Util reports a tablet and 3 otherwise.
        val type = if (Util.isTablet(this)) 4 else 3
        val os = Build.VERSION.RELEASE
        val app = "2.9.0"

        return DeviceInfo(deviceId, type, os, app)
    }

    private fun initStetho() {
        Stetho.initialize(
            Stetho.newInitializerBuilder(this)
                .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                .build())
    }

    private fun createDefaultNotificationChannel() {
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NotificationManager::class.java) as NotificationManager

            // The method returns early once the fallback channel exists, so repeated starts leave
            // it unchanged.
            if (notificationManager.getNotificationChannel("fcm_fallback_notification_channel") != null) {
                // Notification channel already exists.
                return
            }

            // Create notification channel.
            val notificationChannelName = getString(R.string.fcm_fallback_notification_channel_label)
            val notificationChannel = NotificationChannel("fcm_fallback_notification_channel", notificationChannelName, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    private fun createNotificationChannel() {
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.channel_name)
            // IMPORTANCE_HIGH lets notifications on this channel make sound and show as heads-up
            // notifications.
            val channel = NotificationChannel("SeneShopFirebaseMessagingService", channelName, NotificationManager.IMPORTANCE_HIGH)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    //region ActivityLifecycleCallbacks

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * This is the only lifecycle callback with a body, so currentActivity follows creation order
     * and is never cleared when an activity is paused or destroyed.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    //endregion
}
