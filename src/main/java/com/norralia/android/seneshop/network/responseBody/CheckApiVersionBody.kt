/*
 * Version-check payload pairing a pass key and app version with an app name and platform.
 */
package com.norralia.android.seneshop.network.responseBody

data class CheckApiVersionBody(
        val passKey: String,
        val appName: String,
        val platform: String,
        val appVersion: String
) {
    /**
     * Fixes appName to "seneshop" and platform to "android", so callers supply only the pass key
     * and version.
     */
    constructor(
            passKey: String,
            appVersion: String

    ) : this(
            passKey,
            "seneshop",
            "android",
            appVersion
    )
}
