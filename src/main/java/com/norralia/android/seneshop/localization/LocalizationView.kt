/*
 * Methods the localization presenter uses to fill its screen.
 */
package com.norralia.android.seneshop.localization

/**
 * View specific to [LocalizationActivity].
 */
interface LocalizationView {
    fun setCountryName(country: String)
    fun setLanguageList(languageList: List<String>)
}
