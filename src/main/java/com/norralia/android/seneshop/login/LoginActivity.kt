/*
 * Runs the login screen as the view half of a presenter pair. onCreate ensures a keystore key
 * exists, clears SeneCart.deviceInfo.userInfo, builds a LoginPresenter from cached login data,
 * wires the widgets and starts notification registration. Widget events are forwarded to the
 * presenter, which calls back through the LoginView overrides to fill fields, toggle the spinner,
 * show errors or move on to MainActivity or RenewalActivity. When the presenter asks for location,
 * fetchCurrentLocation stores a provider in shared state and checks permission, getCurrentLocation
 * requests one update, and onLocationChanged turns that fix into a country code.
 */
package com.norralia.android.seneshop.login

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.norralia.android.seneshop.EncryptionHandler
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.forgotPassword.ForgotPasswordActivity
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.notification.RegistrationIntentService
import com.norralia.android.seneshop.renewal.RenewalActivity
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.SharedPreferencesUtil
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOKCancel
import com.norralia.android.seneshop.utilities.showDialogOk
import com.norralia.android.seneshop.utilities.showErrorMessage
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage
import java.util.Locale
import java.util.concurrent.Executor

/**
 * Implements LocationListener itself so requestSingleUpdate can deliver the fix straight to
 * onLocationChanged.
 */
class LoginActivity : AppCompatActivity(), LoginView, android.location.LocationListener {

    companion object {
        const val TAG: String = "LoginActivity"
        /**
         * Request code handed to getErrorDialog in checkPlayServices.
         */
        const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
        /**
         * Intent extra key read in onCreate; its value may be a Throwable or any other
         * Serializable.
         */
        const val APP_ERROR_MESSAGE: String = "app_error_message"
    }

    /**
     * Assigned only in fetchCurrentLocation; reading it earlier throws
     * UninitializedPropertyAccessException. onRequestPermissionsResult reads it only for
     * LOCATION_PERMISSION_REQUEST, which is requested only after this is set.
     */
    private lateinit var locationProvider : String
    private val LOCATION_PERMISSION_REQUEST = 200
    /**
     * Built in onCreate before setupActivity, so every click handler finds it initialised.
     */
    private lateinit var presenter : LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Remove the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_login)

        // Runs on every create but generates a key only when the stored flag says none exists yet.
        createEncryptionKey()

        // Clears userInfo so nothing from an earlier session remains on SeneCart.deviceInfo while
        // this screen is shown.
        SeneCart.deviceInfo.userInfo = null

        presenter = LoginPresenter(
                this,
                SharedPreferencesUtil.getDistId(this),
                SharedPreferencesUtil.getEncryptedPassword(this),
                Util.getAppSourceInfo(this)
        )

        if (intent.hasExtra(APP_ERROR_MESSAGE)) {
            // MainActivity puts a Throwable under this key; checkout and web confirmation put the
            // shop's message as a String.
            val error = intent.getSerializableExtra(APP_ERROR_MESSAGE)
            if (error is Throwable) Util.showNetworkErrorMessage(this, error) else Util.showErrorMessage(this, error.toString())
        }

        // Listeners are wired only after the presenter exists, because they call into it.
        setupActivity()
        // Can end the activity through checkPlayServices if the device cannot use Play services.
        registerWithNotificationHubs()
    }

    /**
     * A different request code, an empty result (the dialog was dismissed) or a denial only hides
     * the spinner. A grant continues with the provider stored earlier by fetchCurrentLocation.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != LOCATION_PERMISSION_REQUEST || grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            hideSpinner()
            return
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCurrentLocation(locationProvider)
        }
    }

    /**
     * Reverse-geocodes the fix, asking for at most one address. On a hit, the country code and
     * coordinates are saved and SeneCart.currentCountry is set. An empty list or any exception,
     * such as the IOException Geocoder throws without network, only hides the spinner and leaves
     * the previous country in place.
     */
    override fun onLocationChanged(location: Location) {
        val geoCoder = Geocoder(this, Locale.getDefault())
        try {
            val addressList = geoCoder.getFromLocation(location.latitude, location.longitude, 1)
            if (addressList.size > 0) {
                SharedPreferencesUtil.storeLastLocation(this, addressList[0].countryCode, location.latitude, location.longitude)
                SeneCart.currentCountry = addressList[0].countryCode
                hideSpinner()
            } else {
                hideSpinner()
            }
        } catch (e: Exception) {
            hideSpinner()
        }
    }
    /**
     * Provider on/off changes are ignored, since only the single requested fix is used.
     */
    override fun onProviderEnabled(provider: String) {

    }
    override fun onProviderDisabled(provider: String) {

    }
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun setAppVersion(version: String) {
        findViewById<TextView>(R.id.activity_login_txtAppVersion).text = version
    }

    override fun setDistId(distId: String) {
        findViewById<EditText>(R.id.activity_login_editTextDistributorId).setText(distId)
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches while the spinner shows. Each showSpinner
     * needs a later hideSpinner, or the screen stays unresponsive.
     */
    override fun showSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun goToStore() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes the login screen from the back stack, so Back does not return here.
        finish()
    }

    override fun goToRenewalPage() {
        val intent = Intent(this, RenewalActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * An empty provider means none is usable, so the spinner is simply hidden. With permission
     * already held, the request is posted to the main looper and runs after this call returns.
     * Otherwise the answer arrives in onRequestPermissionsResult.
     */
    override fun fetchCurrentLocation() {
        locationProvider = LocalizationUtil.getLocationProvider(this)
        if (locationProvider.isNotEmpty()) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Handler(Looper.getMainLooper()).post { getCurrentLocation(locationProvider) }
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST
                )
            }
        } else {
            hideSpinner()
        }
    }

    override fun showPassword() {
        findViewById<CheckBox>(R.id.activity_login_showPasswordCheckBox).isChecked = true
        // HideReturnsTransformationMethod shows the password as plain text; hidePassword restores
        // masking. Both also set the checkbox so it matches the field.
        findViewById<EditText>(R.id.activity_login_editTextDistributorPassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
    }

    override fun hidePassword() {
        findViewById<CheckBox>(R.id.activity_login_showPasswordCheckBox).isChecked = false
        findViewById<EditText>(R.id.activity_login_editTextDistributorPassword).transformationMethod = PasswordTransformationMethod.getInstance()
    }

    override fun showFingerprintImage() {
        findViewById<ImageView>(R.id.activity_login_imgFingerprint).visibility = View.VISIBLE
    }

    override fun saveToPreference(id: String, pwd: String) {
        SharedPreferencesUtil.cacheUserInfo(this, id, pwd)
    }

    /**
     * OK opens the app's store listing through a market URI. Only Cancel resumes the flow through
     * presenter.checkLoginRequired.
     */
    override fun updateAvailable() {
        Util.showDialogOKCancel(
                this,
                getString(R.string.update_available),
                getString(R.string.update_available_message),
                {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.norralia.android.seneshop")))
                },
                {
                    presenter.checkLoginRequired()
                }
        )
    }

    /**
     * The single OK button only opens the store, so no path here leads back into the login flow.
     */
    override fun updateRequired() {
        Util.showDialogOk(
                this,
                getString(R.string.update_required),
                getString(R.string.update_required_message),
                {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.norralia.android.seneshop")))
                }
        )
    }

    override fun showMissingFieldsErrorMessage() {
        Util.showErrorMessage(this, getString(R.string.please_fill_in_both_fields))
    }

    override fun showErrorMessage(message: String) {
        Util.showErrorMessage(this, message)
    }

    override fun showNetworkErrorMessage(error: Throwable) {
        Util.showNetworkErrorMessage(this, error)
    }

    override fun getToken(): String {
        return SharedPreferencesUtil.getToken(this)
    }

    /**
     * Only success is handled, by handing login to the presenter. Errors and failed matches fall
     * to the callback's empty defaults and leave the user on this screen.
     */
    private fun displayFingerprintPrompt() {
        // The callback runs on the main thread's executor, so no thread is made per prompt.
        val executor: Executor = ContextCompat.getMainExecutor(this)
        val biometricPrompt = BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                presenter.loginViaFingerprint()
            }
        })

        val promptInfo: BiometricPrompt.PromptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.sign_in_using_fingerprint))
                .setNegativeButtonText(getString(R.string.cancel))
                .build()

        biometricPrompt.authenticate(promptInfo)
    }

    private fun setupActivity() {
        val loginButton = findViewById<Button>(R.id.activity_login_btnLogin)
        // Hides the keyboard first, then checks connectivity before passing the raw, untrimmed
        // field text to validateLogin. Offline taps show an error and never reach the presenter.
        loginButton.setOnClickListener {
            val view = this.currentFocus
            if (view != null) {
                // The as? cast yields null if the service is not an InputMethodManager, and the ?.
                // call then does nothing.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }

            if (Util.isConnectedToInternet(this)) {
                presenter.validateLogin(
                        findViewById<EditText>(R.id.activity_login_editTextDistributorId).text.toString(),
                        findViewById<EditText>(R.id.activity_login_editTextDistributorPassword).text.toString()
                )
            } else {
                Util.showErrorMessage(this, getString(R.string.unable_to_connect))
            }
        }

        findViewById<Button>(R.id.activity_login_btnPasswordReset).setOnClickListener {
            val intent = Intent(this, ForgotPasswordActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.activity_login_btnPrivacyPolicy).setOnClickListener {
            Util.openWebPage(LocalizationUtil.getPrivacyPolicyUrl(), this)
        }

        findViewById<Button>(R.id.activity_login_btnSignUp).setOnClickListener {
            Util.openWebPage(LocalizationUtil.getSignUpUrl(), this)
        }

        findViewById<TextView>(R.id.activity_login_btnViewAsGuest).setOnClickListener {
            Util.openWebPage(LocalizationUtil.getGuestCatalogUrl(), this)
        }

        findViewById<ConstraintLayout>(R.id.activity_login_showPasswordContainer).setOnClickListener {
            // The container and the checkbox both forward to the same presenter call, so tapping
            // either behaves alike.
            presenter.showPasswordContainer()
        }

        findViewById<CheckBox>(R.id.activity_login_showPasswordCheckBox).setOnClickListener {
            presenter.showPasswordContainer()
        }

        // Consumes Enter on key-down by hiding the keyboard and returning true. Every other key
        // returns false and reaches the field as usual.
        findViewById<EditText>(R.id.activity_login_editTextDistributorId).setOnKeyListener { view, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                return@setOnKeyListener true
            }
            false
        }

        findViewById<EditText>(R.id.activity_login_editTextDistributorPassword).setOnKeyListener { view, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                return@setOnKeyListener true
            }
            false
        }

        findViewById<ImageView>(R.id.activity_login_imgFingerprint).setOnClickListener {
            displayFingerprintPrompt()
        }

        // Keeps the keyboard closed when the window gains focus, rather than opening it on the
        // first field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Shows the spinner, then asks for one fix delivered to this activity on the main looper. A
     * SecurityException, raised if permission is no longer held, only hides the spinner again.
     */
    private fun getCurrentLocation(locationProvider: String) {
        showSpinner()
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            locationManager.requestSingleUpdate(locationProvider, this, Looper.getMainLooper())
        } catch (ex: SecurityException) {
            hideSpinner()
        }
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error shows the Play services dialog, if one
     * is returned. Any other error logs, shows a message and finishes the activity. Both failure
     * paths return false.
     */
    private fun checkPlayServices(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                val dialog = apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                if (dialog != null) {
                    dialog.show()
                }
            } else {
                Log.i(TAG, "This device is not supported by Google Play Services.")
                Util.showErrorMessage(this, "This device is not supported by Google Play Services.")
                finish()
            }
            return false
        }
        return true
    }

    private fun registerWithNotificationHubs() {
        if (checkPlayServices()) {
            val intent = Intent(this, RegistrationIntentService::class.java)
            // The registration service starts only when checkPlayServices succeeds.
            startService(intent)
        }
    }

    /**
     * A flag in shared preferences, not the keystore, decides whether a key exists. The flag is
     * set right after creation, so later launches skip generation.
     */
    private fun createEncryptionKey() {
        if (!SharedPreferencesUtil.isKeyExists(this)) {
            EncryptionHandler.createAndroidKeyStoreAsymmetricKey(this)
            SharedPreferencesUtil.setKeyExists(this, true)
        }
    }

}
