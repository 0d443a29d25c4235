// Stand-in for the Azure hubs' notification dispatcher (com.microsoft.windowsazure.notifications), not served by any
// registry. The hub's push channel doesn't exist here: the platform side (a test) hands a message over with deliver.
package com.microsoft.windowsazure.notifications

import android.content.Context
import android.os.Bundle

object NotificationsManager {
    private const val PREFERENCES = "com.microsoft.windowsazure.notifications"
    private const val HANDLER_CLASS = "handlerClass"

    /** Registers the handler class, kept in the app's preferences as a device keeps it across restarts. */
    @JvmStatic
    fun <T : NotificationsHandler> handleNotifications(
        context: Context, @Suppress("UNUSED_PARAMETER") senderId: String, notificationsHandlerClass: Class<T>
    ) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(HANDLER_CLASS, notificationsHandlerClass.name)
            .apply()
    }

    /**
     * Delivers a received hub message (its payload as Bundle extras, e.g. "message" -> JSON) to a new
     * instance of the registered handler, on the calling thread; nothing happens when no handler is registered.
     */
    @JvmStatic
    fun deliver(context: Context, bundle: Bundle) {
        val className = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getString(HANDLER_CLASS, null) ?: return
        val handler = Class.forName(className, true, context.classLoader)
            .getDeclaredConstructor().newInstance() as NotificationsHandler
        handler.onReceive(context, bundle)
    }
}
