// Stand-in for the Azure Notification Hubs client (com.microsoft.windowsazure.messaging), not served by any registry.
// The hub's service side is kept in memory: register records the push handle on the hub and returns its registration.
package com.microsoft.windowsazure.messaging

import android.content.Context
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class NotificationHub(
    private val notificationHubPath: String,
    @Suppress("UNUSED_PARAMETER") connectionString: String,
    @Suppress("UNUSED_PARAMETER") context: Context
) {

    /**
     * Registers the push handle (the FCM token) with the hub. The same handle on the same hub keeps
     * its registration id.
     */
    @Throws(Exception::class)
    fun register(pnsHandle: String?): Registration {
        val hub = hubs.getOrPut(notificationHubPath) { ConcurrentHashMap() }
        val id = hub[pnsHandle]?.registrationId ?: UUID.randomUUID().toString()
        return Registration(id).also { hub[pnsHandle] = it }
    }

    companion object {
        private val hubs = ConcurrentHashMap<String, ConcurrentHashMap<String?, Registration>>()
    }
}

class Registration(val registrationId: String)
