/*
 * Reports an app's latest version and whether updating is available or required.
 */
package com.norralia.android.seneshop.models

data class CheckApiVersionResponse (
    val appName: String,
    val latestVersion: String,
    val updateAvailable: Boolean,
    val updateRequired: Boolean
)
