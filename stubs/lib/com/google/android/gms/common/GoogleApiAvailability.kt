// Stand-in for Google Play services' availability check (com.google.android.gms.common): Play services doesn't exist
// under Robolectric, whose device gets the push stand-ins instead, so it answers SUCCESS.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

open class GoogleApiAvailability protected constructor() {

    open fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    open fun isUserResolvableError(errorCode: Int): Boolean = when (errorCode) {
        ConnectionResult.SERVICE_MISSING,
        ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
        ConnectionResult.SERVICE_DISABLED -> true
        else -> false
    }

    /** A dialog telling the user to install, update or enable Play services; null for codes that have none. */
    open fun getErrorDialog(activity: Activity, errorCode: Int, requestCode: Int): Dialog? {
        if (!isUserResolvableError(errorCode)) return null
        return AlertDialog.Builder(activity)
            .setMessage("Google Play services is not available on this device (error $errorCode).")
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}
