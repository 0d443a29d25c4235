package com.norralia.android.seneshop.utilities

import android.content.Context
import android.location.LocationManager
import com.norralia.android.seneshop.SeneCart
import java.util.Currency
import java.util.Locale

/**
 * Contains methods to return the correct text based on the current country/language
 */
class LocalizationUtil {

    companion object {

        /**
         * Enum for tracking supported language preferences
         */
        enum class Language(val language: String) {
            English("English"),
            Spanish("Spanish"),
            French("French")
        }

        /**
         * Provides a country name based on the country code
         * @param countryCode current country code
         * @return country String
         */
        fun getCountryName(countryCode: String): String {
            // Any other code, including an empty one, falls back to "United States".
            return when(countryCode) {
                "CA" -> "Canada"
                "MX" -> "Mexico"
                "AU" -> "Australia"
                else -> "United States"
            }
        }

        /**
         * Provides the CN country code for the Canada endpoint
         * @return country code ('CN' or user defined country code)
         */
        val cNSupportedCountryName: String get() {
            // The Canada endpoint expects "CN" instead of the ISO code "CA". getCountryCode
            // applies the same mapping, and both must stay in step.
            return if(SeneCart.currentCountry == "CA") {
                "CN"
            }
            else {
                SeneCart.currentCountry
            }
        }

        /**
         * Provides a language name based on the language code
         * @param languageCode current language code
         * @return Language name String
         */
        fun getLanguageName(languageCode: String): String {
            // Unrecognised or empty codes fall back to "English".
            return when(languageCode) {
                "es" -> "Spanish"
                "fr" -> "French"
                else -> "English"
            }
        }

        /**
         * Gets the list of supported language preferences based on country code
         * @param countryCode Current 2 character country code
         * @return List of language names
         */
        fun getLanguageList(countryCode: String): List<String> {
            val languageList = mutableListOf<String>()

            // Each call returns a new list, so callers may change it freely. Any country other
            // than CA or AU gets English and Spanish.
            when(countryCode) {
                "CA" -> {
                    languageList.add("English")
                    languageList.add("French")
                }
                "AU" -> languageList.add("English")
                else -> {
                    languageList.add("English")
                    languageList.add("Spanish")
                }
            }

            return languageList
        }

        /**
         * Gets the current language on the device
         * @return current language as enum Language
         */
        private fun getDeviceLanguage(): Language {
            return when (Locale.getDefault().language) {
                "es" -> Language.Spanish
                "fr" -> Language.French
                else -> Language.English
            }
        }

        /**
         * Gets the currency code and symbol based on the current language/country selected
         * @return String. Example returns: "USD $"
         */
        val currencyCodeAndSymbol: String get() {
            // The country part of the locale picks the currency. Language and country together
            // decide how the symbol is written. Currency.getInstance throws
            // IllegalArgumentException if the country is not a valid ISO 3166 code.
            val currentCurrency = Currency.getInstance(getCurrencyLocale())
            return currentCurrency.currencyCode + " " + currentCurrency.getSymbol(getCurrencyLocale())
        }

        /**
         * Gets the currency symbol based on the current language/country selected
         * @return String
         */
        val currencySymbol: String get() {
            return Currency.getInstance(getCurrencyLocale()).getSymbol(getCurrencyLocale())
        }

        /**
         * Gets the currency symbol prefixed with a minus sign
         * @return String
         */
        val negativeCurrencySymbol: String get() {
            return "-" + currencySymbol
        }

        /**
         * Returns the currency Locale based on the current language and country
         * @return Locale
         */
        private fun getCurrencyLocale(): Locale {
            // This needs the ISO country, so it uses currentCountry directly and not the "CN"
            // mapping from getCountryCode.
            return Locale(SeneCart.currentLanguage, SeneCart.currentCountry)
        }

        /**
         * Gets the name of an enabled location provider, or an empty string if none is enabled
         * @return String
         */
        fun getLocationProvider(context: Context): String {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // Prefer the network provider, then GPS
            return if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                LocationManager.NETWORK_PROVIDER
            } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                LocationManager.GPS_PROVIDER
            } else {
                ""
            }
        }

        /**
         * Gets the url to the signup page based on the country code
         * @return String
         */
        fun getSignUpUrl(): String {
            // Debug builds point at the QA host. The per-country query values must match in both
            // branches.
            return if(Util.isDebug()) {
                when(SeneCart.currentCountry) {
                    "CA" -> "https://backoffice-qa.vendor.example/DistributorSignUp/sponsor?c=2"
                    "AU" -> "https://backoffice-qa.vendor.example/DistributorSignUp/sponsor?c=3"
                    else -> "https://backoffice-qa.vendor.example/DistributorSignUp/sponsor?c=1"
                }
            } else {
                when(SeneCart.currentCountry) {
                    "CA" -> "https://www.vendor.example/distributorsignup/sponsor?c=2"
                    "AU" -> "https://www.vendor.example/distributorsignup/sponsor?c=3"
                    else -> "https://www.vendor.example/distributorsignup/sponsor?c=1"
                }
            }
        }

        /**
         * Gets the url to the guest catalog based on the country code
         * @return String
         */
        fun getGuestCatalogUrl(): String {
            // Any country other than CA or AU gets the US catalog.
            return when(SeneCart.currentCountry) {
                "CA" -> "https://web.vendor.example/ca/products/"
                "AU" -> "https://web.vendor.example/au/products/"
                else -> "https://web.vendor.example/us/products/"
            }
        }

        /**
         * Gets the url to the privacy policy page based on the country code
         * @return String
         */
        fun getPrivacyPolicyUrl(): String {
            // Any country other than CA or AU gets the US policy page.
            return when(SeneCart.currentCountry) {
                "CA" -> "https://web.vendor.example/ca/privacy-policy/"
                "AU" -> "https://web.vendor.example/au/privacy-policy/"
                else -> "https://web.vendor.example/us/privacy-policy/"
            }
        }

        /**
         * Gets the two character country code
         * @return String
         */
        val countryCode: String get() {
            return if(SeneCart.currentCountry == "CA") "CN" else SeneCart.currentCountry
        }

        /**
         * Gets the two character language code
         * @return String
         */
        val langCode: String get() {
            // This always returns "en", whatever SeneCart.currentLanguage holds.
            return "en"
        }

    }
}
