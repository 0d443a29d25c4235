// Stand-in for Google Play services' result codes (com.google.android.gms.common): Play services isn't a host service
// under Robolectric. Only the codes GoogleApiAvailability's stand-in uses.
package com.google.android.gms.common

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
    const val SERVICE_VERSION_UPDATE_REQUIRED = 2
    const val SERVICE_DISABLED = 3
}
