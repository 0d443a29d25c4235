/*
 * Shows the shopper's saved shipping addresses in a vertical list and lets them add a new one or
 * edit one in AddShippingAddressActivity. The activity is the view that ShippingAddressPresenter
 * is built with, and it is also the callback for ShippingAddressAdapter. Through that callback the
 * adapter reports finished deletes, edit taps and the start and end of network work. Any child
 * activity that returns RESULT_OK makes the presenter reload the addresses. Leaving the screen
 * always reports RESULT_OK to the caller.
 */
package com.norralia.android.seneshop.shippingAddress

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress
import com.norralia.android.seneshop.shippingAddress.addShippingAddress.AddShippingAddressActivity
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage

class ShippingAddressActivity : AppCompatActivity(), ShippingAddressView,
    ShippingAddressAdapter.ShippingAddressChangedCallback {

    private lateinit var presenter: ShippingAddressPresenter

    /**
     * Request codes for the add and edit flows. onActivityResult does not tell them apart, so both
     * lead to the same reload.
     */
    private val ADD_SHIPPING_ADDRESS = 300
    private val EDIT_SHIPPING_ADDRESS = 301

    private lateinit var adapter: ShippingAddressAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_shipping_address)

        // The adapter gets this activity as its callback, so its delete, edit and spinner events
        // come back here.
        adapter = ShippingAddressAdapter(this)

        findViewById<RecyclerView>(R.id.activity_shipping_address_recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_shipping_address_recyclerView).adapter = adapter

        presenter = ShippingAddressPresenter(this)

        findViewById<ImageView>(R.id.activity_shipping_address_btnBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.activity_shipping_address_btnAddAddress).setOnClickListener {
            val intent = Intent(this, AddShippingAddressActivity::class.java)
            startActivityForResult(intent, ADD_SHIPPING_ADDRESS)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK triggers a reload. A cancelled add or edit leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            presenter.updateAddresses()
        }
    }

    override fun onBackPressed() {
        // Always returns RESULT_OK with an empty Intent, whether or not anything changed, so a
        // caller that checks for RESULT_OK reacts on every return from this screen.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun populateAddresses(addresses: List<ShippingAddress>, currentPosition: Int) {
        // Copies into a fresh mutable list because the adapter keeps this list and removes entries
        // from it on delete. currentPosition becomes the cell that carries the check mark.
        adapter.updateAddresses(addresses.toMutableList(), currentPosition)
    }

    override fun showNetworkErrorMessage(error: Throwable) {
        Util.showNetworkErrorMessage(this, error)
    }

    override fun onUpdated() {
        // The adapter calls this after a delete succeeds, and the list is then reloaded through
        // the presenter.
        presenter.updateAddresses()
    }

    override fun editAddress(position: Int, isSelected: Boolean) {
        val intent = Intent(this, AddShippingAddressActivity::class.java)
        // The adapter already subtracts one from the cell index, so this extra holds the cell
        // position minus one.
        intent.putExtra(SHIPPING_ADDRESS_POSITION, position)
        intent.putExtra(IS_CURRENTLY_SELECTED, isSelected)
        startActivityForResult(intent, EDIT_SHIPPING_ADDRESS)
    }

    override fun showSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE makes the window ignore touches, which blocks further taps while a
        // request runs. hideSpinner must clear the flag, or the screen stays unresponsive.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    companion object {
        /**
         * Extra keys that editAddress puts on the edit Intent.
         */
        const val SHIPPING_ADDRESS_POSITION = "shipping_address_position"
        const val IS_CURRENTLY_SELECTED = "is_currently_selected"
    }
}
