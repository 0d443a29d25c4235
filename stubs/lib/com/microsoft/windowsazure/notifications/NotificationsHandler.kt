// Stand-in for the Azure hubs' handler base class (com.microsoft.windowsazure.notifications), not served by any registry.
// NotificationsManager creates the registered subclass and hands it each received hub message.
package com.microsoft.windowsazure.notifications

import android.content.Context
import android.os.Bundle

open class NotificationsHandler {
    open fun onReceive(context: Context?, bundle: Bundle?) {}
}
