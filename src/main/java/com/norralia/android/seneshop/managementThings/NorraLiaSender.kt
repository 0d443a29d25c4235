package com.norralia.android.seneshop.managementThings

import java.util.Calendar

object NorraLiaSender {
    private val user: String = "errors@mail.example"
    private val password: String = ""
    private val recipients: String = ""

    private val sender: GMailSender = GMailSender(user, password)

    /**
     * Any exception from sendMail reaches the caller; the subject includes the current time.
     */
    @Throws(Exception::class)
    fun sendEmail(errorLog: String) {
        val title: String = "Android Unit Test Error: " + Calendar.getInstance().time
        sender.sendMail(title, errorLog, "")
    }
}
