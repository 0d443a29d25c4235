/*
 * Declares what a login screen must offer: reading a token, storing credentials, navigating on,
 * showing errors, toggling password visibility, signalling app updates and requesting location, on
 * top of LoadingView.
 */
package com.norralia.android.seneshop.login

import com.norralia.android.seneshop.baseClasses.LoadingView

interface LoginView: LoadingView {

    fun getToken(): String

    fun setDistId(distId: String)

    fun saveToPreference(id: String, pwd: String)

    fun goToStore()

    fun showErrorMessage(message: String)

    fun showNetworkErrorMessage(error: Throwable)

    fun showMissingFieldsErrorMessage()

    // Fingerprint
    fun showFingerprintImage()

    fun showPassword()

    fun hidePassword()

    fun updateRequired()

    fun updateAvailable()

    fun setAppVersion(version: String)

    fun goToRenewalPage()

    fun fetchCurrentLocation()

}
