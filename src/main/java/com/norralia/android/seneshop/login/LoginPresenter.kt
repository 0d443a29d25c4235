/*
 * Drives the login screen by implementing the callbacks that LoginInteractor calls and passing
 * their results on to the view. When it is created, it clears the logged-in flag and fetches a
 * pass key. It then checks the API version on an IO thread and either blocks on a required update,
 * offers an optional one, or asks the interactor whether a login is needed. Manual and fingerprint
 * logins both pass credentials to the interactor from main-thread coroutines. Their failure paths
 * show a network error and hide the spinner.
 */
package com.norralia.android.seneshop.login

import android.util.Log

import com.norralia.android.seneshop.EncryptionHandler
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.LoginInteractor
import com.norralia.android.seneshop.interactor.responder.LoginResponder
import com.norralia.android.seneshop.network.AnalyticsClient
import com.norralia.android.seneshop.network.SeneMobileClient
import com.norralia.android.seneshop.network.responseBody.CheckApiVersionBody
import com.norralia.android.seneshop.network.responseBody.DeviceRegistrationBody
import com.norralia.android.seneshop.network.responseBody.PassKeyBody
import com.norralia.android.seneshop.network.responseBody.SeneMobilePassKeyBody
import com.norralia.android.seneshop.utilities.Util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginPresenter(private val view: LoginView,
                     private val distId: String,
                     private val encryptedPassword: String,
                     private val appSourceInfo: String
                     ) : LoginResponder {
    private val TAG = LoginPresenter::class.java.simpleName
    private val loginInteractor: LoginInteractor
    private var isPasswordShown: Boolean = false
    /**
     * Set only when the version check reports a required update. After that, validateLogin
     * re-shows the update prompt instead of logging in.
     */
    private var isUpdateRequired = false

    init {
        SeneCart.isLoggedIn = false
        view.setAppVersion(Util.appVersion)
        if (distId.isNotEmpty()) {
            view.setDistId(distId)
        }
        loginInteractor = LoginInteractor(this)
        // Check the API version before deciding whether a login is needed
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response =
                        withContext(Dispatchers.IO) {
                            // The pass key is stored on SeneCart and reused for the version
                            // request, so that request runs only if this call succeeds. A failure
                            // in either call lands in the catch below.
                            val passKeyResponse = AnalyticsClient.analyticsApi.getPassKey(PassKeyBody())
                            SeneCart.passKey = passKeyResponse.passKey
                            AnalyticsClient.analyticsApi.checkApiVersion(CheckApiVersionBody(passKeyResponse.passKey, "2.9.0"))
                        }
                when {
                    // Debug builds skip both update branches and go straight to the login check,
                    // whatever the server reported.
                    Util.isDebug() -> loginInteractor.checkLoginRequired()
                    response.updateRequired -> {
                        isUpdateRequired = true
                        view.updateRequired()
                    }
                    response.updateAvailable -> view.updateAvailable()
                    else -> loginInteractor.checkLoginRequired()
                }

                // Runs after every branch, including the required-update one. So the fingerprint
                // image appears whenever both a stored id and an encrypted password were passed
                // in.
                if(distId.isNotEmpty() && encryptedPassword.isNotEmpty()) {
                    view.showFingerprintImage()
                }
            } catch (e: Exception) {
                Log.e(TAG, "[checkLoginIsValid] onError error=${e.localizedMessage}")
                view.showNetworkErrorMessage(e)
            }
        }
    }

    /**
     * The interactor calls this back. When a login is required, the local database is cleared on a
     * separate plain thread while the location fetch starts at once. Nothing orders the two
     * against each other.
     */
    override fun isLoginRequired(isRequired: Boolean) {
        if (isRequired) {
            Thread(Runnable {
                SeneCart.database.clearDatabase()
            }).start()
            view.fetchCurrentLocation()
        } else {
            view.goToStore()
        }
    }

    override fun showErrorMessage(message: String) {
        view.showErrorMessage(message)
        view.hideSpinner()
    }

    override fun registerDevice() {
        // The whole registration runs on IO and fetches a fresh pass key from the mobile API
        // instead of reusing SeneCart.passKey. Failures are only logged, so nothing reaches the
        // view.
        GlobalScope.launch(Dispatchers.IO){
            try {
                val passKey = SeneMobileClient.seneMobileApi.getPassKey(SeneMobilePassKeyBody()).passKey
                val requestBody = DeviceRegistrationBody(
                        passKey,
                        SeneCart.deviceInfo.deviceId,
                        view.getToken(),
                        SeneCart.deviceInfo.deviceType,
                        "seneshop",
                        SeneCart.currentCountry,
                        appSourceInfo
                )
                SeneMobileClient.seneMobileApi.registerDevice(requestBody)
            }
            catch (e: Exception){
                Log.e(TAG, "[registerDevice] onError error=${e.localizedMessage}")
            }
        }
    }

    override fun login() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                loginInteractor.checkRenewalStatus()
            } catch (e: Exception) {
                Log.e(TAG, "[checkRenewalStatus] onError error=${e.localizedMessage}")
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    override fun saveToPreference(id: String, pwd: String) {
        view.saveToPreference(id, pwd)
    }

    override fun goToRenewal() {
        view.goToRenewalPage()
    }

    override fun goToStore() {
        view.hideSpinner()
        view.goToStore()
    }

    /**
     * A required update takes priority; otherwise both fields must be non-empty. sameUser records
     * whether the typed id equals the one the presenter was built with, for example typed "123"
     * against stored "123" gives true.
     */
    fun validateLogin(id: String, pwd: String) {
        if(isUpdateRequired) view.updateRequired()
        else if (id.isNotEmpty() && pwd.isNotEmpty()) {
            view.showSpinner()
            SeneCart.sameUser = id == distId
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    loginInteractor.login(id, pwd)
                } catch (e: Exception) {
                    Log.e(TAG, "[login] onError error=${e.localizedMessage}")
                    view.showNetworkErrorMessage(e)
                    view.hideSpinner()
                }
            }
        } else {
            view.showMissingFieldsErrorMessage()
        }
    }

    /**
     * Uses the stored id and the decrypted stored password, and sets sameUser to true without any
     * comparison. Decryption runs in the main-dispatcher coroutine before the login call.
     */
    fun loginViaFingerprint() {
        SeneCart.sameUser = true
        GlobalScope.launch(Dispatchers.Main) {
            view.showSpinner()
            val pwd = EncryptionHandler.decryptPassword(encryptedPassword)
            try {
                loginInteractor.login(distId, pwd)
            } catch (e: Exception) {
                Log.e(TAG, "[login] onError error=${e.localizedMessage}")
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    /**
     * The flag flips after the view call, so starting from false the first call shows the password
     * and the second hides it.
     */
    fun showPasswordContainer() {
        if (isPasswordShown) {
            view.hidePassword()
        } else {
            view.showPassword()
        }
        isPasswordShown = !isPasswordShown
    }

    /**
     * Reruns the interactor's login check on the main dispatcher, separately from the
     * version-gated check started in init.
     */
    fun checkLoginRequired() {
        GlobalScope.launch(Dispatchers.Main) {
            loginInteractor.checkLoginRequired()
        }
    }
}
