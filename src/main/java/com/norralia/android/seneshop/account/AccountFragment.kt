/*
 * Shows the account menu. onCreateView inflates the layout and then builds AccountPresenter, whose
 * init at once pushes the distributor photo, greeting and id back through the AccountView setters.
 * Each menu row opens another screen. Logout runs in three steps: the user confirms, the presenter
 * clears the database off the main thread, and then logoutUser swaps the whole task for the login
 * screen.
 */
package com.norralia.android.seneshop.account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import coil.Coil
import coil.request.LoadRequestBuilder

import com.norralia.android.seneshop.CircleTransform
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.localization.LocalizationActivity
import com.norralia.android.seneshop.login.LoginActivity
import com.norralia.android.seneshop.orderHistory.OrderHistoryActivity
import com.norralia.android.seneshop.paymentOptions.PaymentOptionsActivity
import com.norralia.android.seneshop.shippingAddress.ShippingAddressActivity
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOKCancel

class AccountFragment : Fragment(), AccountView {

    private lateinit var fragmentView: View
    lateinit var presenter : AccountPresenter

    companion object {
        fun newInstance(): AccountFragment{
            return AccountFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_account_main_menu, container, false)
        // The presenter must be built after the inflate. Its constructor calls the setters below,
        // and each of them looks up views in fragmentView.
        presenter = AccountPresenter(this)

        setupUI()

        return fragmentView
    }

    override fun setDistributorPhoto(imageUrl: String) {
        val photoView = fragmentView.findViewById<ImageView>(R.id.fragment_account_main_menu_imgViewDistributorFaceshot)
        val imageLoader = Coil.loader()
        // The request loads imageUrl into the faceshot view. The view shows the blue placeholder
        // until loading ends, and CircleTransform is applied to the loaded image.
        val request = LoadRequestBuilder(photoView.context, imageLoader.defaults).data(imageUrl)
        request.target(photoView)
        request.placeholder(R.drawable.place_holder_distributor_blue)
        request.transformations(CircleTransform())
        imageLoader.load(request.build())
    }

    override fun setDistributorName(name: String) {
        // The greeting joins the localized hi string, a space, the name and an exclamation mark.
        fragmentView.findViewById<TextView>(R.id.fragment_account_main_menu_txtDistributorName).text = "${getString(R.string.hi)} $name!"
    }

    override fun setDistributorId(id: String) {
        fragmentView.findViewById<TextView>(R.id.fragment_account_main_menu_txtDistributorId).text = "${getString(R.string.distributor_id)}: $id"
    }

    override fun logoutUser() {
        // A fragment closed while the database was clearing has no activity to leave.
        val activity = activity ?: return
        val intent = Intent(context, LoginActivity::class.java)
        // Together these flags clear the existing task, so Back cannot return to the account
        // screens once the login screen is shown.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        // The captured activity is finished as well, so the host screen is gone too.
        activity.finish()
    }

    private fun setupUI(){
        fragmentView.findViewById<ConstraintLayout>(R.id.fragment_account_order_history_container).setOnClickListener {
            startActivity(Intent(context, OrderHistoryActivity::class.java))
        }
        fragmentView.findViewById<ConstraintLayout>(R.id.fragment_account_shipping_addresses_container).setOnClickListener {
            startActivity(Intent(context, ShippingAddressActivity::class.java))
        }
        fragmentView.findViewById<ConstraintLayout>(R.id.fragment_account_payment_information_container).setOnClickListener {
            val intent = Intent(context, PaymentOptionsActivity::class.java)
            // Only this row passes an extra: should_show_button set to false.
            intent.putExtra("should_show_button", false)
            startActivity(intent)
        }
        fragmentView.findViewById<ConstraintLayout>(R.id.fragment_account_country_language_container).setOnClickListener {
            startActivity(Intent(context, LocalizationActivity::class.java))
        }

        fragmentView.findViewById<ConstraintLayout>(R.id.fragment_account_log_out_container).setOnClickListener {
            // Only the OK action starts the logout. The cancel lambda is empty.
            Util.showDialogOKCancel(context!!, "", getString(R.string.you_will_be_logged_out), {
                presenter.onLogout()
            },{})
        }
    }
}
