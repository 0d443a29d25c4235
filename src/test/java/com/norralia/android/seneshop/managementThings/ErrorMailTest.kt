/*
 * Starts a GreenMail SMTP server on a free port before each test and stops it after, pointing the
 * sender at it through system properties set in between. One test registers the sending account
 * with the configured password and checks for one delivery per recipient. The other registers the
 * account with another password and expects sendEmail to throw with nothing stored.
 */
package com.norralia.android.seneshop.managementThings

import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetupTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** E1: NorraLiaSender mails the error log over SMTP to a mail server on this machine. */
class ErrorMailTest {
    /**
     * With a dynamic port the number is only known after start(), which is why the port property
     * is set after it.
     */
    private val mailServer = GreenMail(ServerSetupTest.SMTP.dynamicPort())

    @Before
    fun startMailServer() {
        mailServer.start()
        System.setProperty("seneshop.smtp.host", "127.0.0.1")
        System.setProperty("seneshop.smtp.port", mailServer.smtp.port.toString())
        System.setProperty("seneshop.mail.password", "app-password")
        System.setProperty("seneshop.mail.recipients", "dev@mail.example,ops@mail.example")
    }

    @After
    fun stopMailServer() = mailServer.stop()

    @Test
    fun errorLogArrivesAtEachRecipientWithItsSubjectAndWholeLog() {
        mailServer.setUser("errors@mail.example", "errors@mail.example", "app-password")
        val log = "java.lang.IllegalStateException: cart\n\tat CheckoutPresenter.submitOrder\n\tat CartInteractor.submitOrder"
        NorraLiaSender.sendEmail(log)

        val received = mailServer.receivedMessages
        assertEquals(setOf("dev@mail.example", "ops@mail.example"), received.flatMap { m -> m.allRecipients.map { it.toString() } }.toSet())
        // Two stored deliveries, together with the recipient set above, mean the log reached each
        // recipient.
        assertEquals(2, received.size)
        for (message in received) {
            assertTrue(message.subject, message.subject.startsWith("Android Unit Test Error: "))
            // The raw stream is the body without headers; SMTP sends line ends as CRLF, so they
            // are normalized and the trailing line end trimmed before comparing with the log.
            assertEquals(log, String(message.rawInputStream.readBytes()).replace("\r\n", "\n").trim())
        }
    }

    @Test
    fun aRefusedPasswordReachesTheCallerAndNothingIsDelivered() {
        mailServer.setUser("errors@mail.example", "errors@mail.example", "another-password")
        assertThrows(Exception::class.java) { NorraLiaSender.sendEmail("log") }
        assertEquals(0, mailServer.receivedMessages.size)
    }
}
