package com.norralia.android.seneshop.managementThings

import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetupTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test

/** E1: the error log goes out over SMTP to a mail server on this machine. */
class ErrorMailTest {
    private val mailServer = GreenMail(ServerSetupTest.SMTP.dynamicPort())

    @Before
    fun startMailServer() {
        mailServer.start()
        mailServer.setUser("errors@mail.example", "errors@mail.example", "app-password")
        System.setProperty("seneshop.smtp.host", "127.0.0.1")
        System.setProperty("seneshop.smtp.port", mailServer.smtp.port.toString())
    }

    @After
    fun stopMailServer() = mailServer.stop()

    @Test
    fun errorLogArrivesWithItsSubjectAndBody() {
        GMailSender("errors@mail.example", "app-password").sendMail("Error at checkout", "stack trace", "dev@mail.example")

        val received = mailServer.receivedMessages.single()
        assertEquals("Error at checkout", received.subject)
        assertEquals("stack trace", String(received.rawInputStream.readBytes()).trim())
        assertEquals("dev@mail.example", received.allRecipients.single().toString())
    }

    @Test
    fun refusedSendsReachTheCaller() {
        assertThrows(Exception::class.java) {
            GMailSender("errors@mail.example", "wrong").sendMail("Error", "log", "dev@mail.example")
        }
        // NorraLiaSender's own settings name no recipient, so the server is never given the log.
        assertThrows(Exception::class.java) { NorraLiaSender.sendEmail("log") }
        assertEquals(0, mailServer.receivedMessages.size)
    }
}
