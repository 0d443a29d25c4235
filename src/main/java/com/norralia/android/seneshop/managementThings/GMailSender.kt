package com.norralia.android.seneshop.managementThings

import java.util.Properties
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

// SMTP server: Java system properties seneshop.smtp.host / seneshop.smtp.port (default smtp.gmail.com:587, STARTTLS).
class GMailSender(private val user: String, private val password: String) {

    /**
     * Sends as [user], authenticated with its password, to [recipients] (comma-separated). A refused
     * login, sender or recipient list (an empty one included) throws MessagingException to the caller.
     */
    @Throws(MessagingException::class)
    fun sendMail(subject: String, body: String, recipients: String) {
        val host = System.getProperty("seneshop.smtp.host", "smtp.gmail.com")
        val properties = Properties().apply {
            put("mail.transport.protocol", "smtp")
            put("mail.smtp.host", host)
            put("mail.smtp.port", System.getProperty("seneshop.smtp.port", "587"))
            put("mail.smtp.auth", "true")
            put("mail.smtp.starttls.enable", "true")
        }
        val message = MimeMessage(Session.getInstance(properties))
        message.setFrom(InternetAddress(user))
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients))
        message.setSubject(subject, "UTF-8")
        message.setText(body, "UTF-8")
        Transport.send(message, user, password)
    }
}
