/*
 * Drives the login screen and the screens around it end to end under Robolectric, against a server
 * that TestSupport starts before each test. Tests type into the LoginActivity fields and click.
 * They wait with idleUntil for a dialog, a view state or a started activity, follow screen changes
 * with TestSupport.follow, and read the database through db on a worker thread. settings lets a
 * test run the server on a private copy of its data and edit its version and shop-open values. The
 * After hook removes that override so it does not carry into later tests. SeneCart state such as
 * passKey, currentCountry and user outlives each test, so tests that depend on it set it
 * themselves.
 */
package com.norralia.android.seneshop.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norralia.android.seneshop.EncryptionHandler
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.TestSupport
import com.norralia.android.seneshop.TestSupport.follow
import com.norralia.android.seneshop.TestSupport.idleUntil
import com.norralia.android.seneshop.TestSupport.launchLogin
import com.norralia.android.seneshop.TestSupport.logIn
import com.norralia.android.seneshop.account.AccountFragment
import com.norralia.android.seneshop.database.CatalogDatabase
import com.norralia.android.seneshop.forgotPassword.ForgotPasswordActivity
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.renewal.RenewalActivity
import java.io.File
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * Holds the copied server data; JUnit deletes it after each test.
     */
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun startServer() {
        TestSupport.startServer()
    }

    @After
    fun defaultData() {
        // Removes the data-directory override that settings sets, so the next startServer is not
        // pointed at this test's copy.
        System.clearProperty("stubserver.data")
    }

    /** Runs the server on a copy of its data; settings.json, re-read on each use, is rewritten by [change]. */
    private fun settings(change: (String) -> String) {
        val dir = File(tmp.root, "data")
        // The copy is made once per test. The first call copies the data, points the server at it
        // through the system property and restarts the server; later calls only rewrite
        // settings.json.
        if (!dir.exists()) {
            File("stubs/server/data").copyRecursively(dir)
            System.setProperty("stubserver.data", dir.path)
            TestSupport.startServer()
        }
        // change receives the file's current text and returns the new text, so calls build on each
        // other. For example, the second call must replace the 3.0.0 minimum that the first call
        // wrote.
        File(dir, "settings.json").apply { writeText(change(readText())) }
    }

    /**
     * Runs the query off the main thread and blocks until it returns, as DaoTest does.
     */
    private fun <T> db(query: CatalogDatabase.() -> T): T = Executors.newSingleThreadExecutor().submit<T> { SeneCart.database.query() }.get()

    /**
     * The latest AlertDialog shown anywhere in the application, which may be one from earlier in
     * the same test; it is null if none has been shown.
     */
    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
    /**
     * Title and message joined by "|", or an empty string when there is no dialog, so a check can
     * match a prefix such as "Update required|".
     */
    private fun dialogText(): String = dialog()?.let { "${shadowOf(it).title}|${shadowOf(it).message}" } ?: ""

    private fun press(button: Int) {
        dialog()!!.getButton(button).performClick()
        // Idling the main looper lets the work posted by the click run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The address of the next page or store link the activity opened. */
    private fun opened(activity: Activity): String? =
        generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }?.dataString

    /**
     * Fills both fields and clicks login without waiting; callers wait for the dialog or the
     * screen they expect.
     */
    private fun submit(login: LoginActivity, id: String, password: String) {
        login.findViewById<EditText>(R.id.activity_login_editTextDistributorId).setText(id)
        login.findViewById<EditText>(R.id.activity_login_editTextDistributorPassword).setText(password)
        login.findViewById<View>(R.id.activity_login_btnLogin).performClick()
    }

    private fun settled(main: MainActivity): MainActivity {
        // The main screen hides its loading spinner once its start-up work ends, so a hidden
        // spinner is taken as settled.
        idleUntil("the main screen's setup") { main.findViewById<View>(R.id.loading_spinner_container).visibility == View.GONE }
        return main
    }

    private fun accountTab(main: MainActivity): View {
        // Selecting the item switches tabs; the wait then holds until the AccountFragment is
        // resumed, so its view exists.
        main.findViewById<BottomNavigationView>(R.id.activity_main_tabbarViewBottomNav).selectedItemId = R.id.tabBar_account
        idleUntil("the account tab") { main.supportFragmentManager.fragments.any { it is AccountFragment && it.isResumed } }
        return main.supportFragmentManager.fragments.first { it is AccountFragment }.requireView()
    }

    /** Logs out from the account tab and waits for the login screen's checks. */
    private fun logOut(main: MainActivity): LoginActivity {
        accountTab(main).findViewById<View>(R.id.fragment_account_log_out_container).performClick()
        // Confirms the logout dialog.
        press(AlertDialog.BUTTON_POSITIVE)
        // passKey is blanked before the login screen opens, so the wait below ends only once that
        // screen's version check has set it again.
        SeneCart.passKey = ""
        val login = follow(main, LoginActivity::class.java)
        idleUntil("the version check") { SeneCart.passKey.isNotEmpty() }
        loginChecked()
        return login
    }

    /** The login screen, ready for a login to be typed. */
    private fun ready(): LoginActivity = launchLogin().also { loginChecked() }

    /** Lets the login check (a read, then a clear on a thread of its own) end before a login is typed. */
    private fun loginChecked() {
        // The sleeps give the background read and then the clear real time on their own threads.
        // Each idleUntil with a true condition lets queued main-thread work run; two rounds cover
        // the read and then the clear.
        repeat(2) { Thread.sleep(300); idleUntil("the login check") { true } }
    }

    /**
     * Only for items known to be stored; a missing item makes !! throw inside the worker.
     */
    private fun price(item: String) = db { productDao().getProductByItemNumber(item)!!.productPrice }

    @Test
    fun l1_updateRequiredBlocksLoginAndUpdateAvailableLetsItGoOn() {
        // Raising the minimum version to 3.0.0 makes this app too old, so the launch shows Update
        // required.
        settings { it.replace("\"minimum\": \"2.5.0\"", "\"minimum\": \"3.0.0\"") }
        val login = launchLogin()
        idleUntil("update required") { dialogText().startsWith("Update required|") }
        // The positive button opens the store page for the app's package.
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.norralia.android.seneshop", opened(login))
        // Keeping the dialog already shown lets the check see that a login attempt raises a new
        // Update required dialog instead of logging in.
        val shown = dialog()
        submit(login, "1001", "pass1001")
        assertTrue(dialog() !== shown && dialogText().startsWith("Update required|"))

        // Restores the 2.5.0 minimum and raises the latest version to 3.0.0, so an update becomes
        // optional.
        settings { it.replace("\"minimum\": \"3.0.0\"", "\"minimum\": \"2.5.0\"").replace("\"latest\": \"2.9.0\"", "\"latest\": \"3.0.0\"") }
        val again = launchLogin()
        idleUntil("update available") { dialogText().startsWith("Update available|") }
        // The negative button dismisses the optional update, and login can then go ahead.
        press(AlertDialog.BUTTON_NEGATIVE)
        loginChecked()
        assertTrue(logIn("1001", "pass1001", again) is MainActivity)
    }

    @Test
    fun l2_storedLoginOpensTheStoreUntilItExpires() {
        // The first login stores the distributor. Launching the login screen again then goes
        // straight on to the main screen with the stored login.
        settled(logIn("1001", "pass1001", ready()) as MainActivity)
        settled(follow(TestSupport.launch(LoginActivity::class.java), MainActivity::class.java))
        assertEquals("1001", SeneCart.user.id.toString())

        // Writes the stored row back with expirationDateTime 0, so the next launch finds an
        // expired login.
        db { loginDao().insert(loginDao().getLoginData()[0].apply { expirationDateTime = 0 }) }
        val login = launchLogin()
        loginChecked()
        // No activity with a component was started, so the screen stayed on login. The ID field
        // stays filled in, and the stored row is gone.
        assertTrue(generateSequence { shadowOf(login).nextStartedActivity }.none { it.component != null })
        assertEquals("1001", login.findViewById<EditText>(R.id.activity_login_editTextDistributorId).text.toString())
        assertTrue(db { loginDao().getLoginData() }.isEmpty())
    }

    @Test
    fun l3_logInStoresTheLoginAndOpensRenewalOrTheStore() {
        // Distributor 1002 lands on the renewal screen, and 1001 then lands on the main screen.
        assertTrue(logIn("1002", "pass1002", ready()) is RenewalActivity)
        val main = logIn("1001", "pass1001", ready())
        assertTrue(main is MainActivity)
        // Only one row remains after the two logins, and it belongs to 1001.
        val row = db { loginDao().getLoginData() }.single()
        assertEquals("1001", row.distId)
        // The stored password is not the typed text, yet EncryptionHandler turns it back into that
        // text.
        assertNotEquals("pass1001", row.password)
        assertEquals("pass1001", EncryptionHandler.decryptPassword(row.password))
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // Shared preferences hold the same ID and the same encrypted password as the database row.
        assertEquals("1001" to row.password, prefs.getString("dist_id", "") to prefs.getString("password", ""))
        assertEquals("US", SeneCart.distributor.countryCode)
        assertEquals(3, db { promoDao().getAllPromos() }.size)
    }

    @Test
    fun l3_emptyFieldsWrongPasswordAndClosedShopShowTheirMessage() {
        // Makes the data copy now without changing anything, so the later closed-shop edit takes
        // effect on this running screen.
        settings { it }
        val login = launchLogin()
        // An empty password is rejected at once, so no wait is needed for this dialog.
        submit(login, "1001", "")
        assertEquals("Error|Please fill in both fields.", dialogText())
        submit(login, "1001", "wrong")
        idleUntil("the refusal") { dialogText() == "Error|Invalid distributor ID or password." }
        settings { it.replace("\"open\": true", "\"open\": false") }
        submit(login, "1001", "pass1001")
        idleUntil("the closed shop") { dialogText() == "Error|SeneShop is closed for scheduled maintenance. Please try again later." }
        // After the closed-shop refusal the spinner is hidden again and nothing has been stored.
        assertEquals(View.GONE, login.findViewById<View>(R.id.loading_spinner_container).visibility)
        assertTrue(db { loginDao().getLoginData() }.isEmpty())
    }

    @Test
    fun l4_fingerprintLogsInWithTheStoredIdAndPassword() {
        // Logs in and out first, so the login screen has a distributor for the fingerprint path.
        // The image is awaited because it appears only after the screen's checks.
        val login = logOut(settled(logIn("1001", "pass1001", ready()) as MainActivity))
        val fingerprint = login.findViewById<View>(R.id.activity_login_imgFingerprint)
        idleUntil("the fingerprint image") { fingerprint.visibility == View.VISIBLE }
        fingerprint.performClick()
        // The prompt's success, delivered to the callback LoginActivity registered, on the executor it gave
        val model = ViewModelProvider(login).get(BiometricViewModel::class.java)
        // getClientCallback and getClientExecutor are not public, so they are called by reflection
        // on the activity-scoped BiometricViewModel.
        fun call(name: String) = BiometricViewModel::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(model)
        val callback = call("getClientCallback") as BiometricPrompt.AuthenticationCallback
        // AuthenticationResult's constructor is not public either; a null CryptoObject together
        // with the biometric result type makes a plain success.
        val result = BiometricPrompt.AuthenticationResult::class.java
            .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.javaPrimitiveType)
            .apply { isAccessible = true }.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
        (call("getClientExecutor") as Executor).execute { callback.onAuthenticationSucceeded(result) }
        // A successful callback takes the login screen on to the main screen as distributor 1001.
        settled(follow(login, MainActivity::class.java))
        assertEquals("1001", SeneCart.user.id.toString())
    }

    @Test
    fun l5_showPasswordTogglesTheField() {
        val login = launchLogin()
        val field = login.findViewById<EditText>(R.id.activity_login_editTextDistributorPassword)
        val box = login.findViewById<CheckBox>(R.id.activity_login_showPasswordCheckBox)
        // Clicking the container checks the box and reveals the password; clicking the box itself
        // hides it again.
        login.findViewById<View>(R.id.activity_login_showPasswordContainer).performClick()
        assertTrue(box.isChecked && field.transformationMethod !is PasswordTransformationMethod)
        box.performClick()
        assertTrue(!box.isChecked && field.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun l6_pagesOpenForTheCurrentCountry() {
        SeneCart.currentCountry = "US" // a fresh process's country; the object outlives each test
        val login = launchLogin()
        val pages = mapOf(
            R.id.activity_login_btnPrivacyPolicy to "https://web.vendor.example/us/privacy-policy/",
            R.id.activity_login_btnSignUp to "https://www.vendor.example/distributorsignup/sponsor?c=1",
            R.id.activity_login_btnViewAsGuest to "https://web.vendor.example/us/products/")
        // opened drains the intents each time, so each check sees only the page its own button
        // opened.
        for ((button, url) in pages) {
            login.findViewById<View>(button).performClick()
            assertEquals(url, opened(login))
        }
    }

    @Test
    fun l7_resetPassword() {
        val login = launchLogin()
        login.findViewById<View>(R.id.activity_login_btnPasswordReset).performClick()
        val forgot = follow(login, ForgotPasswordActivity::class.java)
        val field = forgot.findViewById<EditText>(R.id.activity_forgot_password_email_address_field)
        val submit = forgot.findViewById<View>(R.id.activity_forgot_password_btnSubmit)
        // Submitting an empty field shows an error on the field itself, with no dialog.
        submit.performClick()
        assertEquals("Email address is required", field.error.toString())

        field.setText("nobody@example.com")
        submit.performClick()
        idleUntil("the refusal") { dialogText().startsWith("Invalid email address|") }
        // The positive button on the invalid-address dialog starts the dialer with a support
        // number.
        press(AlertDialog.BUTTON_POSITIVE)
        val dial = shadowOf(forgot).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel: +1(555)555-0100", dial.action to dial.dataString)

        field.setText("avery.johnson@example.com")
        submit.performClick()
        idleUntil("the success") { dialogText() == "Success|Please check your email for a link to reset your password." }
    }

    @Test
    fun l7_resetAnsweredAfterTheScreenClosedShowsNothing() {
        // Built directly rather than reached from login, so the test can destroy the screen while
        // its request is still pending.
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup()
        screen.get().findViewById<EditText>(R.id.activity_forgot_password_email_address_field).setText("avery.johnson@example.com")
        screen.get().findViewById<View>(R.id.activity_forgot_password_btnSubmit).performClick()
        screen.destroy() // the user left the screen
        // Waits up to three seconds of wall time for any dialog; the deadline lets the wait end
        // when none appears, which is the expected outcome.
        val end = System.currentTimeMillis() + 3000
        idleUntil("the answer") { dialog() != null || System.currentTimeMillis() > end }
        assertEquals("", dialogText())
    }

    @Test
    @Config(shadows = [FixedGeocoder::class])
    fun l8_countryComesFromTheLocationFix() {
        // Granting the permission and enabling location makes the login screen ask for a location
        // when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // Every geocoder lookup in this test answers with one Canadian address.
        FixedGeocoder.addresses = listOf(Address(Locale.CANADA).apply { countryCode = "CA" })
        SeneCart.currentCountry = "US"
        val login = launchLogin()
        val locations = shadowOf(login.getSystemService(LocationManager::class.java))
        idleUntil("the locating spinner") { login.findViewById<View>(R.id.loading_spinner_container).visibility == View.VISIBLE }
        // The coordinates only need to form a location, since the geocoder ignores them.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.65; longitude = -79.38 })
        idleUntil("the country") { SeneCart.currentCountry == "CA" }
        val prefs = PreferenceManager.getDefaultSharedPreferences(login)
        // The country is also kept in the last_country preference, and the spinner is hidden once
        // it is known.
        assertEquals("CA", prefs.getString("last_country", ""))
        assertEquals(View.GONE, login.findViewById<View>(R.id.loading_spinner_container).visibility)
        login.findViewById<View>(R.id.activity_login_btnSignUp).performClick()
        // The sign-up page now carries a different c value than the one used for the US.
        assertEquals("https://www.vendor.example/distributorsignup/sponsor?c=2", opened(login))
    }

    @Test
    fun l9_rejectedTokenShowsSessionExpiredAndReturnsToLogin() {
        settled(logIn("1001", "pass1001", ready()) as MainActivity)
        // Stores a token the server rejects, keeping the rest of the login row.
        db { loginDao().insert(loginDao().getLoginData()[0].copy(accessToken = "revoked")) }
        // The stored login still opens the main screen. Its first server call is refused, and the
        // app moves back to login with a session-expired dialog.
        val main = follow(TestSupport.launch(LoginActivity::class.java), MainActivity::class.java)
        val login = follow(main, LoginActivity::class.java)
        idleUntil("session expired") { dialogText() == "Error|Your session has expired. Please log in again." }
        press(AlertDialog.BUTTON_POSITIVE)
        // Confirming the dialog leads to another login screen, and the stored login has been
        // removed.
        follow(login, LoginActivity::class.java)
        assertTrue(db { loginDao().getLoginData() }.isEmpty())
    }

    @Test
    fun l10_logOutThenLogInAsAnotherDistributorLoadsTheirSession() {
        val first = settled(logIn("1001", "pass1001", ready()) as MainActivity)
        // Distributor 1001 sees SK101 at 32.0.
        assertEquals(32.0, price("SK101"), 0.0)
        val login = logOut(first)
        // Logout empties the stored login and the product table alike.
        assertTrue(db { loginDao().getLoginData() + productDao().getAllProducts() }.isEmpty())

        val main = settled(logIn("2001", "pass2001", login) as MainActivity)
        assertEquals(2001, SeneCart.shoppingCart.distributorId)
        // The one payment card that 2001 has ends in 1881.
        assertEquals("1881", SeneCart.paymentCards.single().creditCardNumber.takeLast(4))
        // The catalog loaded for 2001 prices SK101 at 40.0.
        assertEquals(40.0, price("SK101"), 0.0)
        assertTrue(TestSupport.texts(accountTab(main)).any { "2001" in it })
    }
}

/** The platform geocoder's answer; ShadowGeocoder keeps its list per instance, and the app makes a new one per fix. */
@Implements(Geocoder::class)
class FixedGeocoder {
    companion object {
        /**
         * The companion holds the list across geocoder instances and across tests, so a test using
         * this shadow sets it before launch.
         */
        var addresses: List<Address> = emptyList()
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses
}
