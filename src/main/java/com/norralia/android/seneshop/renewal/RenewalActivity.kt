/*
 * Hosts the renewal screen and implements the RenewalView that RenewalPresenter drives. Through
 * that view the presenter switches between the old flow, an input field labelled for a dist ID or
 * an SSN, and the new agreement flow, which has a title, HTML text and a list of agreements. It
 * also shows errors and leaves for the main or login screen. Button taps and typed input go to the
 * presenter. Tapping an agreement opens an AgreementFragment on the back stack, and the fragment's
 * callbacks and back presses are forwarded to the presenter.
 */
package com.norralia.android.seneshop.renewal

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.login.LoginActivity
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.models.database.Agreement
import com.norralia.android.seneshop.renewal.agreement.AgreementFragment
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOk
import com.norralia.android.seneshop.utilities.showErrorMessage
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage

class RenewalActivity : AppCompatActivity(),
        RenewalView, AgreementsAdapter.AgreementClickCallback, AgreementFragment.AgreementSelectedCallback {

    private lateinit var presenter: RenewalPresenter
    private lateinit var adapter: AgreementsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renewal)

        // Both lateinit fields are assigned before any listener is registered, so no callback can
        // reach them uninitialized. The presenter gets this activity as its view.
        presenter = RenewalPresenter(this)
        adapter = AgreementsAdapter(this)

        // show update message
        if (intent.hasExtra("app_error_message")) {
            // Only the Throwable's localized message is shown; the cast throws if the extra holds
            // another type. The dialog's OK action is empty.
            val error = intent.getSerializableExtra("app_error_message") as Throwable

            Util.showDialogOk(this, "New Agreement(s) available", error.localizedMessage) {
            }
        }

        findViewById<RecyclerView>(R.id.activity_renewal_agreement_list).apply {

            // The qualified name is needed because inside apply, adapter would resolve to the
            // RecyclerView's own property.
            this.adapter = this@RenewalActivity.adapter
            layoutManager = LinearLayoutManager(this@RenewalActivity)
        }

        findViewById<TextView>(R.id.activity_renewal_button_disagree).setOnClickListener {

            presenter.onLogout()
        }

        findViewById<TextView>(R.id.activity_renewal_button_agree).setOnClickListener {

            // The field text is read at tap time and passed on unchecked; the presenter does the
            // validation.
            val input = findViewById<EditText>(R.id.activity_renewal_input_field)
                            .text.toString()

            presenter.validateInput(input)
        }
    }

    override fun onBackPressed() {

        // A nonzero count means an agreement fragment is open. Back then goes to the presenter
        // instead of popping directly, and returnToPage is the call that pops it. With no fragment
        // open, back logs out instead of just closing the activity.
        val fragCount = supportFragmentManager.backStackEntryCount
        if (fragCount > 0) {
            presenter.returnToRenewalPageAndVerify()
        } else {
            presenter.onLogout()
        }
    }

    override fun showOldRenewalFlow() {
        // INVISIBLE rather than GONE keeps the hidden flow's layout space.
        findViewById<ConstraintLayout>(R.id.activity_renewal_old_renewal_flow).visibility = View.VISIBLE
        findViewById<ScrollView>(R.id.activity_renewal_new_renewal_flow).visibility = View.INVISIBLE
    }

    override fun setDistIdMode() {
        findViewById<TextView>(R.id.activity_renewal_input_text).text = getString(R.string.please_enter_dist_id)
        findViewById<EditText>(R.id.activity_renewal_input_field).hint = getString(R.string.enter_dist_id)
    }

    override fun setSsnMode() {
        findViewById<TextView>(R.id.activity_renewal_input_text).text = getString(R.string.please_enter_ssn)
        findViewById<EditText>(R.id.activity_renewal_input_field).hint = getString(R.string.enter_ssn)
    }

    override fun showNewAgreementFlow() {
        findViewById<ConstraintLayout>(R.id.activity_renewal_old_renewal_flow).visibility = View.INVISIBLE
        findViewById<ScrollView>(R.id.activity_renewal_new_renewal_flow).visibility = View.VISIBLE
    }

    override fun setAgreementTitle(title: String) {

        findViewById<TextView>(R.id.activity_renewal_title).text = title
    }

    override fun setAgreementText(text: String) {

        // The text is parsed as HTML, and LinkMovementMethod makes its links tappable.
        findViewById<TextView>(R.id.activity_renewal_agreement_text).text = Html.fromHtml(text)
        findViewById<TextView>(R.id.activity_renewal_agreement_text).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun setAgreements(agreements: List<Agreement>) {
        adapter.updateAgreements(agreements)
    }

    override fun returnToPage() {
        supportFragmentManager.popBackStack()
    }

    override fun goToMainActivity() {

        val intent = Intent(this, MainActivity::class.java)
        // Clearing the task means back from the main screen cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    override fun goToLoginActivity() {

        // Login is started without clearing the task; finish removes this screen from it.
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    override fun showMissingDistIdErrorMessage() {

        val error = getString(R.string.please_enter_dist_id_error)
        Util.showErrorMessage(this, error)
    }

    override fun showMissingSsnErrorMessage() {

        val error = getString(R.string.please_enter_ssn_error)
        Util.showErrorMessage(this, error)
    }

    override fun showInvalidSsnErrorMessage() {

        val error = getString(R.string.unable_to_validate_ssn)
        Util.showErrorMessage(this, error)
    }

    override fun showRenewalErrorMessage(error: String) {

        Util.showErrorMessage(this, error)
    }

    override fun showNetworkErrorMessage(error: Throwable) {

        Util.showNetworkErrorMessage(this, error)
    }

    override fun onAgreementClicked(agreement: Agreement, position: Int) {

        // The row position goes with the agreement so that the fragment's onButtonClicked and
        // onCheckboxChanged callbacks can say which agreement they refer to.
        val frag = AgreementFragment.newInstance(agreement, position)

        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.replace(R.id.activity_renewal_fragmentContainer, frag)
        // Adding to the back stack makes backStackEntryCount nonzero, which is what onBackPressed
        // checks.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onButtonClicked(position: Int) {

        presenter.onButtonSelected(position)
    }

    override fun onCheckboxChanged(isSelected: Boolean, position: Int) {

        presenter.onCheckboxUpdated(isSelected, position)
    }

    override fun returnToActivity() {
        // A close request from the fragment takes the same path as a back press while the fragment
        // is open.
        presenter.returnToRenewalPageAndVerify()
    }
}
