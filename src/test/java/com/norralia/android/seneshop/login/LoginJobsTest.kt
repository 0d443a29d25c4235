package com.norralia.android.seneshop.login

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.TestSupport
import com.norralia.android.seneshop.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    @Before
    fun startServer() {
        TestSupport.startServer()
    }

    @Test
    fun goodLoginOpensTheMainScreen() {
        val next = TestSupport.logIn("1001", "pass1001")
        assertTrue(next is MainActivity)
        assertEquals("1001", SeneCart.distId)
    }
}
