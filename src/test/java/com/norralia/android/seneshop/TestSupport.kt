package com.norralia.android.seneshop

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.norralia.android.seneshop.login.LoginActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.startup.InitializationProvider
import coil.util.CoilContentProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubdevice.AndroidKeyStoreProvider
import stubserver.StubServer

/** What the tests share: the stand-in server, the device's keystore, waiting for the app's background work. */
object TestSupport {
    private var server: StubServer? = null
    private var port = 0

    /** A fresh server on the same port all run long: the app's Retrofit clients keep the first base URL. */
    fun startServer(): StubServer {
        server?.stop()
        val started = StubServer.start(port)
        port = started.port()
        server = started
        System.setProperty("seneshop.server", started.baseUrl())
        AndroidKeyStoreProvider.install()
        // A device has one Application a process; Robolectric makes one a test, and LocalBroadcastManager's single
        // instance would still hold the receivers of earlier tests' apps and screens.
        val app = RuntimeEnvironment.getApplication()
        val broadcasts = LocalBroadcastManager.getInstance(app)
        val receivers = LocalBroadcastManager::class.java.getDeclaredField("mReceivers").apply { isAccessible = true }
        (receivers.get(broadcasts) as Map<*, *>).keys.toList().filterIsInstance<BroadcastReceiver>().filter { receiver ->
            val outer = receiver.javaClass.declaredFields.firstOrNull { it.name == "this\$0" }?.apply { isAccessible = true }?.get(receiver)
            (outer is Application && outer !== app) || (outer is Activity && outer.application !== app) ||
                (outer is Fragment && outer.activity?.application !== app)
        }.forEach { broadcasts.unregisterReceiver(it) }
        // A device creates the providers its manifest declares when the app starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(CoilContentProvider::class.java)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.norralia.android.seneshop.androidx-startup")
        return started
    }

    /** A field of the stand-in server's in-memory state (its Store). */
    @Suppress("UNCHECKED_CAST")
    fun <T> serverState(name: String): T {
        val store = store()
        return store.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(store) as T
    }

    private fun store(): Any = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(server)!!

    /**
     * Taps [button] on [from] while the stand-in server holds its answers (it answers under its store's lock), as a slow
     * network would, opens the [screen] it starts, runs [steps] on it and leaves it; tells whether an alert showed once
     * the answers came.
     */
    fun <T : Activity> alertAfterLeavingBeforeTheAnswer(from: Activity, button: Int, screen: Class<T>, steps: (T) -> Unit = {}): Boolean {
        val before = ShadowAlertDialog.getLatestAlertDialog()
        synchronized(store()) {
            from.findViewById<View>(button).performClick()
            val opened = Robolectric.buildActivity(screen, shadowOf(from).nextStartedActivity).setup()
            shadowOf(Looper.getMainLooper()).idle() // its request is sent
            steps(opened.get())
            opened.destroy()
        }
        val end = System.currentTimeMillis() + 3000
        idleUntil("the answers") { ShadowAlertDialog.getLatestAlertDialog() !== before || System.currentTimeMillis() > end }
        return ShadowAlertDialog.getLatestAlertDialog() !== before
    }

    /** Keeps the app's database busy, as while it opens, until the returned gate is opened (5 s at most). */
    fun holdDatabase(): CountDownLatch {
        val opener = SeneCart.database.openHelper.let { it.javaClass.getDeclaredField("mDelegate").apply { isAccessible = true }.get(it)!! }
        val held = CountDownLatch(1)
        val gate = CountDownLatch(1)
        Executors.newSingleThreadExecutor().submit { synchronized(opener) { held.countDown(); gate.await(5, TimeUnit.SECONDS) } }
        held.await()
        return gate
    }

    /** Runs the main looper until [condition] holds; network calls and coroutines finish on other threads. */
    fun idleUntil(what: String, timeoutMs: Long = 30000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    fun <T : Activity> launch(activity: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activity, intent).setup().get()

    /** Waits for [from] to start [next], then launches it with the intent it was given. */
    fun <T : Activity> follow(from: Activity, next: Class<T>): T {
        var started: Intent? = null
        idleUntil("${next.simpleName} to start") {
            started = started ?: shadowOf(from).nextStartedActivity?.takeIf { it.component != null }
            started != null
        }
        assertEquals(next.name, started!!.component!!.className)
        return launch(next, started)
    }

    /** The launcher screen, once its version check and login check have run. */
    fun launchLogin(): LoginActivity {
        SeneCart.passKey = ""
        val login = launch(LoginActivity::class.java)
        idleUntil("the version check") { SeneCart.passKey.isNotEmpty() }
        // The login check follows the version check: it clears the database on a thread of its own, then asks for the
        // location permission.
        val end = System.currentTimeMillis() + 5000
        idleUntil("the login check") { shadowOf(login).peekNextStartedActivity() != null || System.currentTimeMillis() > end }
        Thread.sleep(300)
        idleUntil("the database to clear") { true }
        return login
    }

    /** Types the id and password into the login form and presses Log In; returns the screen the app opens next. */
    fun logIn(distId: String, password: String, login: LoginActivity = launchLogin()): Activity {
        login.findViewById<EditText>(R.id.activity_login_editTextDistributorId).setText(distId)
        login.findViewById<EditText>(R.id.activity_login_editTextDistributorPassword).setText(password)
        login.findViewById<View>(R.id.activity_login_btnLogin).performClick()
        var started: Intent? = null
        idleUntil("the screen after login") {
            started = started ?: shadowOf(login).nextStartedActivity?.takeIf { it.component != null }
            started != null
        }
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(started!!.component!!.className) as Class<Activity>, started)
    }

    /** Every text a screen shows, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
