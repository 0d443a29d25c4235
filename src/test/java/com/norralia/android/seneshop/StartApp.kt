/*
 * Runs the app's first screen as a one-off test. It starts the StubServer, launches LoginActivity
 * and waits until the version check sets SeneCart.passKey. It then draws the window into a PNG
 * under target and prints the texts the screen shows.
 */
package com.norralia.android.seneshop

import android.graphics.Bitmap
import android.graphics.Canvas
import com.norralia.android.seneshop.login.LoginActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The README's start command: the stand-in server, then the app from its launcher, its first screen saved and printed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = TestSupport.startServer()
        // Prints the base URL so the server can be reached by hand while the test runs.
        println("stand-in server at ${server.baseUrl()}")
        val login = TestSupport.launch(LoginActivity::class.java)
        TestSupport.idleUntil("the version check") { SeneCart.passKey.isNotEmpty() }

        val screen = login.window.decorView
        // The bitmap matches the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels.
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // Quality 100 is ignored for PNG, which is lossless.
        File("target/start-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${login.javaClass.simpleName} shows: " + TestSupport.texts(screen).joinToString(" | "))
        println("saved target/start-screen.png")
    }
}
