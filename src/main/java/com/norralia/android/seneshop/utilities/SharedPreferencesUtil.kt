/*
 * Stores and reads small values in the app's default shared preferences: a user id and password
 * pair, a key-exists flag, a last-changed timestamp, a last known location, a token and a
 * generated unique id. Each getter opens the default preferences for the given context and falls
 * back to a fixed default when the key is absent. Each setter writes through an editor and ends
 * with apply, which writes to disk asynchronously. retrieveLastLocation copies the stored location
 * into SeneCart fields instead of returning it, and getUUID creates and saves a random id the
 * first time it finds none.
 */
package com.norralia.android.seneshop.utilities

import android.content.Context
import android.preference.PreferenceManager
import com.norralia.android.seneshop.SeneCart
import java.util.UUID

/**
 * Provides preference related utility methods
 */
class SharedPreferencesUtil {

    companion object {
        private const val PREF_UNIQUE_ID = "pref_unique_id"
        private const val KEY_EXISTS = "key_exists"
        private const val DIST_ID = "dist_id"
        private const val PASSWORD = "password"
        private const val LAST_CHANGED = "last_changed"
        private const val LAST_COUNTRY = "last_country"
        private const val LAST_LAT = "last_lat"
        private const val LAST_LONG = "last_long"
        private const val TOKEN = "token"

        fun getDistId(context: Context): String {
            // Returns the empty string when no id has been cached; the !! relies on that non-null
            // default.
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(DIST_ID, "")!!
        }

        fun getEncryptedPassword(context: Context): String {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(PASSWORD, "")!!
        }

        /**
         * Both values go into one editor batch, so they are applied together.
         */
        fun cacheUserInfo(context: Context,  id: String, pwd: String) {
            val sp = PreferenceManager.getDefaultSharedPreferences(context).edit()
            sp.putString(DIST_ID, id).putString(PASSWORD, pwd).apply()
        }

        fun isKeyExists(context: Context): Boolean {
            val sp = PreferenceManager.getDefaultSharedPreferences(context)
            return sp.getBoolean(KEY_EXISTS, false)
        }

        fun setKeyExists(context: Context, keyExists: Boolean) {
            val sp = PreferenceManager.getDefaultSharedPreferences(context).edit()
            sp.putBoolean(KEY_EXISTS, keyExists).apply()
        }

        fun getLastChangedDateTimeUTC(context: Context): String {
            val sp = PreferenceManager.getDefaultSharedPreferences(context)
            // Before any value is set this returns "0001-01-01", which has no time part, unlike
            // DateTimeUtil.DEFAULT_DATE_TIME.
            return sp.getString(LAST_CHANGED, "0001-01-01")!!
        }

        fun setLastChangedDateTimeUTC(context: Context, lastChangedDateTimeUTC: String) {
            val sp = PreferenceManager.getDefaultSharedPreferences(context).edit()
            sp.putString(LAST_CHANGED, lastChangedDateTimeUTC).apply()
        }

        /**
         * Coordinates are stored as strings through Double.toString, so 45.5 becomes "45.5" and
         * readers must parse them back.
         */
        fun storeLastLocation(context: Context, country: String, lat: Double, long: Double) {
            val sp = PreferenceManager.getDefaultSharedPreferences(context).edit()
            sp.putString(LAST_COUNTRY, country)
                    .putString(LAST_LAT, lat.toString())
                    .putString(LAST_LONG, long.toString())
                    .apply()
        }

        fun retrieveLastLocation(context: Context) {
            val sp = PreferenceManager.getDefaultSharedPreferences(context)
            // Missing keys give "" for the country and "0.0" for each coordinate.
            SeneCart.lastCountry = sp.getString(LAST_COUNTRY, "") ?: ""
            SeneCart.lastLat = sp.getString(LAST_LAT, "0.0") ?: "0.0"
            SeneCart.lastLong = sp.getString(LAST_LONG, "0.0") ?: "0.0"
        }

        // Returns the stored unique id, creating and storing one on first use
        fun getUUID(context: Context): String {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            var uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, "") ?: ""
            // An empty stored value counts as absent, so the id is created once and reused on
            // later calls.
            if(uniqueID.isEmpty()) {
                uniqueID = createUUID(context)
            }
            return uniqueID
        }

        fun getToken(context: Context): String {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(TOKEN, "")!!
        }

        fun setToken(context: Context, token: String) {
            val sp = PreferenceManager.getDefaultSharedPreferences(context).edit()
            sp.putString(TOKEN, token).apply()
        }

        /**
         * apply updates the in-memory preferences at once, so a following getUUID call reads this
         * id even before the disk write finishes.
         */
        private fun createUUID(context: Context): String {
            val pId = UUID.randomUUID()
            val uniqueID = pId.toString()
            val sp = PreferenceManager.getDefaultSharedPreferences(context).edit()
            sp.putString(PREF_UNIQUE_ID, uniqueID).apply()
            return uniqueID
        }
    }
}
