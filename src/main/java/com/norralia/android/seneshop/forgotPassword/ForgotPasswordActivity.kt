/*
 * Runs the forgot-password screen: it reads an email address, hands it to a presenter, and shows
 * whatever outcome the presenter reports through the view methods below. The presenter is built in
 * onCreate before the buttons are wired, and onDestroy forwards to it so a request still running
 * is stopped.
 */
package com.norralia.android.seneshop.forgotPassword

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOk
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage

class ForgotPasswordActivity : AppCompatActivity(), ForgotPasswordView {

    private lateinit var presenter: ForgotPasswordPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        presenter = ForgotPasswordPresenter(this)

        findViewById<Button>(R.id.activity_forgot_password_btnSubmit).setOnClickListener {
            // The field is read when the button is clicked, not when the screen is created, so the
            // text sent is whatever is typed at that moment; the presenter checks it for
            // emptiness.
            presenter.submitClicked(findViewById<EditText>(R.id.activity_forgot_password_email_address_field).text.toString())
        }

        findViewById<ImageView>(R.id.activity_forgot_password_btnBack).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun showEmailAddressFieldError() {
        // Setting error marks the field itself with the message instead of opening a dialog.
        findViewById<EditText>(R.id.activity_forgot_password_email_address_field).error = getString(R.string.email_address_required)
    }

    override fun showSuccessDialogMessage() {
        // The empty lambda means pressing OK only closes the dialog.
        Util.showDialogOk(this, getString(R.string.success), getString(R.string.please_check_your_email)) { }
    }

    override fun showFailureDialogMessage() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.invalid_email_address))
        builder.setMessage(getString(R.string.please_call_senecare_at))

        // ACTION_DIAL opens the dialer with the number filled in but doesn't place the call, so
        // the user still confirms it and no call permission is needed.
        builder.setPositiveButton(getString(R.string.call), DialogInterface.OnClickListener { _, _ ->
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel: +1(555)555-0100"))
            startActivity(intent)
        })

        // The empty listener makes Cancel only dismiss the dialog.
        builder.setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { _, _ -> })

        builder.create().show()
    }

    override fun showNetworkErrorMessage(error: Throwable) {
        Util.showNetworkErrorMessage(this, error)
    }
}
