package com.norralia.android.seneshop.utilities

import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Contains time/date utility methods and variables
 */
class DateTimeUtil {
    companion object {
        const val DEFAULT_DATE_TIME = "0001-01-01T00:00:00"
        private const val UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
        /**
         * 30 days × 86,400,000 ms = 2,592,000,000, which is above Int.MAX_VALUE, so this must stay
         * a Long.
         */
        private const val THIRTY_DAYS_IN_MILLI: Long = 2592000000
        private const val DATE_FORMAT = "yyyy-MM-dd"
        private const val DEVICE_INFO_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss"

        /**
         * Gets the current time in milliseconds
         * @return Long representing the current time in milliseconds
         */
        fun getCurrentTimeInMilli(): Long {
            // Epoch milliseconds do not depend on the zone, so this can be compared directly with
            // the UTC-parsed creation time in isDistributorAccountNew.
            return Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis
        }

        /**
         * Gets the current date in string
         * @return String representing the current date in "yyyy-MM-dd"
         */
        fun getCurrentTimeAsDateString(): String {
            val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // The calendar is in UTC, so near midnight this can be a different day from the
            // device's local date.
            return DateFormat.format(DATE_FORMAT, cal).toString()
        }

        /**
         * Gets the current date in string
         * @return String representing the current time in "MM/dd/yyyy HH:mm:ss"
         */
        fun getCurrentTimeAsDeviceInfoDateString(): String {
            val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            return DateFormat.format(DEVICE_INFO_DATE_FORMAT, cal).toString()
        }

        /**
         * Gets the elapsed time between the current time and a previous time
         * @param currentTimeString as String representing the current time
         * @param previousTimeString as String representing the previous time
         * @return String representing the elapsed time in HH:mm:ss
         */
        fun getTimeElapsed(currentTimeString: String, previousTimeString: String): String {
            // No zone is set, so both strings are read in the device's default zone. The offset
            // cancels in the subtraction, except across a daylight-saving change. Malformed input
            // throws ParseException.
            val df = SimpleDateFormat(DEVICE_INFO_DATE_FORMAT)
            val currentTime = df.parse(currentTimeString)
            val previousTime = df.parse(previousTimeString)
            val milli = currentTime.time-previousTime.time
            return convertMilliToTimeString(milli)
        }

        /**
         * Gets whether or not a distributor's account is considered new
         * @params startDateString as String representing the date the distributor was created
         * @return Boolean representing whether or not the account is newer than 30 days
         */
        fun isDistributorAccountNew(startDateString: String) : Boolean {
            // True only while now is strictly before creation + 30 days. Malformed input throws
            // ParseException.
            return  getNewDistributorEndDate(startDateString) > getCurrentTimeInMilli()
        }

        /**
         * Converts milliseconds to a formatted time string
         * @params milli as long representing the time in milliseconds
         * @return String representing the time in the format HH:mm:ss
         */
        private fun convertMilliToTimeString(milli: Long): String {
            // Hours wrap at 24, so 25 hours shows as "01:00:00", and a negative difference gives
            // negative fields. Example: 3,723,000 ms gives "01:02:03".
            val seconds = milli / 1000 % 60
            val minutes = milli / (1000 * 60) % 60
            val hours = milli / (1000 * 3600) % 24
            return "%02d:%02d:%02d".format(hours, minutes, seconds)
        }

        /**
         * Gets the time in milliseconds when the distributor's "new" account period ends
         * @params creationDateString as String representing the date the distributor was created
         * @return Long representing the time in milliseconds
         */
        private fun getNewDistributorEndDate(creationDateString: String): Long {

            // Format date to parse current time
            val df = SimpleDateFormat(UTC_DATE_FORMAT, Locale.US)
            // The creation string has no zone, so it is read as UTC. Locale.US keeps parsing
            // independent of the device locale.
            df.timeZone = TimeZone.getTimeZone("UTC")

            // Return the time when the new distributor account period ends
            val creationDate = df.parse(creationDateString)
            return creationDate.time + THIRTY_DAYS_IN_MILLI
        }
    }
}
