/*
 * Stateless helpers reached through the companion object: build label checks and version text,
 * screen and tablet checks, network state, two-decimal rounding, opening a link in another app,
 * and the installer name.
 */
package com.norralia.android.seneshop.utilities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import java.math.BigDecimal

class Util {
    companion object {
        const val CLIENT = "SeneShop"
        const val DATABASE = "SeneShop.db"
        const val FILTER_PRODUCT_REQUEST = 200


        /**
         * True only when the build label matches one of the two debug labels; appVersion and
         * CustomWebView branch on it.
         */
        fun isDebug() = "release" == "omega"|| "release" == "qa1"

        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        /**
         * Debug builds append the build label to the version text; other builds get only the
         * version and build number.
         */
        @Suppress("DEPRECATION")
        val appVersion: String get() {
            return if (isDebug()) {
                "ver 2.9.0" + " (53) - release"

            } else {
                "ver 2.9.0 (53)"
            }
        }

        fun openWebPage(url: String, context: Context) {
            val intent: Intent = Uri.parse(url).let { webpage ->
                Intent(Intent.ACTION_VIEW, webpage)
            }
            context.startActivity(intent)
        }


        @Suppress("DEPRECATION")
        fun formatBigDecimal(value: BigDecimal): BigDecimal {
            // Rounds to two decimals with half-up, so 2.345 becomes 2.35, 2.344 becomes 2.34 and 5
            // becomes 5.00.
            return value.setScale(2, BigDecimal.ROUND_HALF_UP)
        }

        fun isConnectedToInternet(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo

            // No active network gives false; a network that is still connecting counts as
            // connected.
            return activeNetwork?.isConnectedOrConnecting == true
        }

        fun isTablet(context: Context): Boolean {
            // The size bits are masked out before the comparison because infix and binds tighter
            // than >=, so large and extra-large layouts both count as tablets.
            return context.resources.configuration.screenLayout and
                    Configuration.SCREENLAYOUT_SIZE_MASK >=
                    Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        fun getAppSourceInfo(context: Context) : String {
           // The platform returns null when no installer is recorded, and callers get an empty
           // string instead.
           return context.packageManager.getInstallerPackageName("com.norralia.android.seneshop") ?: ""
        }

        const val SORT_ORDER = "SORT_ORDER"
    }
}
