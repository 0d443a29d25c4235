/*
 * Checks under Robolectric that the app opens on a usable login form. Each test first restarts the
 * StubServer through TestSupport and launches LoginActivity. It then runs the main looper until
 * the version check has set SeneCart.passKey, and only after that reads the screen's views.
 */
package com.norralia.android.seneshop

import android.view.View
import android.widget.Button
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.norralia.android.seneshop.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.norralia.android.seneshop.utilities.Util

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun startServer() {
        // Restarts the StubServer and unregisters the broadcast receivers that earlier tests' app
        // instances left behind.
        TestSupport.startServer()
    }

    @Test
    fun launcherShowsTheLoginForm() {
        // Confirms that Robolectric created the app's own Application class, so the start-up code
        // under test is the app's.
        assertTrue(RuntimeEnvironment.getApplication() is SeneApp)
        val login = TestSupport.launch(LoginActivity::class.java)
        TestSupport.idleUntil("the version check") { SeneCart.passKey.isNotEmpty() }

        assertEquals(View.VISIBLE, login.findViewById<EditText>(R.id.activity_login_editTextDistributorId).visibility)
        assertEquals(View.VISIBLE, login.findViewById<EditText>(R.id.activity_login_editTextDistributorPassword).visibility)
        assertEquals(View.VISIBLE, login.findViewById<Button>(R.id.activity_login_btnLogin).visibility)
        // The app's version string must be among the visible, non-blank texts on the screen.
        assertTrue(TestSupport.texts(login.window.decorView).contains(Util.appVersion))
    }
}
