package com.norralia.android.seneshop.managementThings

import java.util.Calendar

object NorraLiaSender {
    private val user: String = "errors@mail.example"
    // Settings (Java system properties), blank by default: no credentials ship with the app.
    private val password: String = System.getProperty("seneshop.mail.password", "")
    private val recipients: String = System.getProperty("seneshop.mail.recipients", "")

    private val sender: GMailSender = GMailSender(user, password)

    /**
     * Any exception from sendMail reaches the caller; the subject includes the current time.
     */
    @Throws(Exception::class)
    fun sendEmail(errorLog: String) {
        val title: String = "Android Unit Test Error: " + Calendar.getInstance().time
        sender.sendMail(title, errorLog, recipients)
    }
}
