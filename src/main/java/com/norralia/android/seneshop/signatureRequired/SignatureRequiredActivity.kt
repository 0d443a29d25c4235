/*
 * Runs the screen where the shopper chooses whether delivery needs a signature, and implements
 * SignatureRequiredView so the presenter can drive it. The activity holds no selection state: taps
 * on the two option containers and the Save button are forwarded to SignatureRequiredPresenter,
 * which decides what happens and calls back into the view methods here. Those callbacks toggle the
 * two option images, show error dialogs, or open CheckoutActivity carrying the chosen value.
 */
package com.norralia.android.seneshop.signatureRequired

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.checkout.CheckoutActivity
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOk
import com.norralia.android.seneshop.utilities.showErrorMessage
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage

class SignatureRequiredActivity : AppCompatActivity(), SignatureRequiredView {
    private lateinit var presenter: SignatureRequiredPresenter

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_signature_required)

        // Must be assigned before setupUI, because the click listeners read the lateinit presenter
        // and would throw if it were still unset.
        presenter = SignatureRequiredPresenter(this)

        setupUI()
    }

    /**
     * The presenter only calls this when the choice actually changes, and the two images are
     * always set opposite to each other, so exactly one looks selected.
     */
    override fun selectRequireSignature() {
        findViewById<ImageView>(R.id.activity_signature_required_requiredButton).isSelected = true
        findViewById<ImageView>(R.id.activity_signature_required_notRequiredButton).isSelected = false
    }

    override fun selectNotRequireSignature() {
        findViewById<ImageView>(R.id.activity_signature_required_requiredButton).isSelected = false
        findViewById<ImageView>(R.id.activity_signature_required_notRequiredButton).isSelected = true
    }

    /**
     * The choice travels to checkout as the Boolean extra "is_signature_required". Calling finish
     * removes this screen from the back stack, so going back from checkout skips it.
     */
    override fun goToCheckoutScreen(isSignatureRequired: Boolean) {
        val intent = Intent(this, CheckoutActivity::class.java)
        intent.putExtra("is_signature_required", isSignatureRequired)
        startActivity(intent)
        finish()
    }

    override fun showEmptyIdMessage() {
        Util.showDialogOk(
            this,
            getString(R.string.invalid_id),
            getString(R.string.please_enter_id),
            {}
        )
    }

    override fun showNetworkError(error: Throwable) {
        Util.showNetworkErrorMessage(this, error)
    }

    override fun showSelectionRequiredError() {
        Util.showErrorMessage(this, getString(R.string.make_a_selection))
    }

    override fun showInvalidIdError() {
        Util.showErrorMessage(this, getString(R.string.dist_id_incorrect))
    }

    private fun setupUI() {
        findViewById<ConstraintLayout>(R.id.activity_signature_required_requiredContainer).setOnClickListener {
            presenter.selectRequired()
        }

        findViewById<ConstraintLayout>(R.id.activity_signature_required_notRequiredContainer).setOnClickListener {
            presenter.selectNotRequired()
        }

        findViewById<TextView>(R.id.activity_signature_required_btnSave).setOnClickListener {
            // The typed ID is turned into a String through the template and is always sent. The
            // presenter reads it only when "not required" is selected.
            presenter.onContinue("${findViewById<EditText>(R.id.activity_signature_required_notRequired_liability_field).text}")
        }

        findViewById<TextView>(R.id.activity_signature_required_btnCancel).setOnClickListener {
            // Cancel and the back image both call onBackPressed, so they act the same as the
            // system back button.
            onBackPressed()
        }

        findViewById<ImageView>(R.id.activity_signature_required_btnBack).setOnClickListener {
            onBackPressed()
        }
    }
}
