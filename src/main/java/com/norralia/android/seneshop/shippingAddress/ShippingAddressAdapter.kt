/*
 * Binds each shipping address to a cell, marks the selected one and lets the user pick, delete or
 * edit an address. Picking writes the address into the shared SeneCart state straight away, then
 * sends it with CartInteractor.updateShippingAddress, and restores the previous values if that
 * call throws. Deleting first asks for confirmation. It then calls
 * CartInteractor.deleteShippingAddress, stores the returned list in SeneCart and tells the
 * callback to reload, and afterwards falls back to the address at index 0. Network calls run in
 * GlobalScope on the main dispatcher, bracketed by the callback's spinner methods.
 */
package com.norralia.android.seneshop.shippingAddress

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOKCancel
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShippingAddressAdapter(private val callback: ShippingAddressChangedCallback):
        RecyclerView.Adapter<ShippingAddressAdapter.ViewHolder>() {

    private val TAG = ShippingAddressAdapter::class.java.simpleName

    class ViewHolder(shippingAddressView: View) : RecyclerView.ViewHolder(shippingAddressView)
    /**
     * Index of the cell that shows the check mark. It starts at 0 and is replaced by
     * updateAddresses, a successful pick or a delete.
     */
    private var selectedPosition = 0
    /**
     * Holds the list handed to updateAddresses itself, not a copy. Deletes remove entries from it.
     */
    private var shippingAddresses: MutableList<ShippingAddress> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val shippingAddressCell = LayoutInflater.from(parent.context).inflate(R.layout.cell_shipping_address, parent, false)

        return ViewHolder(shippingAddressCell)
    }

    override fun getItemCount() = shippingAddresses.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val shippingAddress = shippingAddresses[position]

        with(holder.itemView) {
            findViewById<TextView>(R.id.cell_shipping_address_txtShippingAddressTitle).text = shippingAddress.name
            findViewById<TextView>(R.id.cell_shipping_address_txtShippingAddressLine1).text = shippingAddress.addressLine1
            findViewById<TextView>(R.id.cell_shipping_address_txtShippingAddressLine2).text = "${shippingAddress.locality}, ${shippingAddress.region} ${shippingAddress.postalCode}"
            // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected cells
            // lay out the same.
            findViewById<ImageView>(R.id.cell_shipping_address_imgSelectedOption).visibility = if (position == selectedPosition) View.VISIBLE else View.INVISIBLE

            if (position == 0 ) {
                // It is the default shipping address which is the Shipping Address
                findViewById<TextView>(R.id.cell_shipping_address_txtDeleteShippingAddress).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.cell_shipping_address_txtDeleteShippingAddress).visibility = View.VISIBLE
            }

            setOnClickListener {
                val cart = SeneCart.shoppingCart
                // The old values are saved before the optimistic write so the catch block can put
                // them back.
                val previousAddress = cart.shippingAddress
                val previousSelected = SeneCart.selectedAddress
                SeneCart.shoppingCart.shippingAddress = shippingAddress
                SeneCart.selectedAddress = shippingAddress

                callback.showSpinner()
                // The coroutine runs on the main dispatcher, so the adapter state and the views
                // are changed on the UI thread.
                GlobalScope.launch(Dispatchers.Main) {
                    try {
                        CartInteractor.updateShippingAddress()

                        // The check mark moves only once updateShippingAddress returns. For
                        // example, tapping cell 2 while cell 0 is selected leaves cell 0 marked
                        // until the call finishes, even though SeneCart already holds the new
                        // address.
                        selectedPosition = position
                        notifyDataSetChanged()
                        callback.hideSpinner()
                    }
                    catch (e: Exception) {
                        Log.e(TAG, "[validateShoppingCart] onError error=${e.localizedMessage}")
                        cart.shippingAddress = previousAddress
                        // cart is the same object that was read at click time. Its shippingAddress
                        // is restored first, and then SeneCart.shoppingCart is pointed back at it.
                        SeneCart.shoppingCart = cart
                        SeneCart.selectedAddress = previousSelected
                        Util.showNetworkErrorMessage(context, e)
                        callback.hideSpinner()
                    }
                }
            }

            findViewById<TextView>(R.id.cell_shipping_address_txtDeleteShippingAddress).setOnClickListener {
                Util.showDialogOKCancel(context,
                        context.getString(R.string.are_you_sure),
                        context.getString(R.string.address_will_be_removed),
                        {
                            callback.showSpinner()
                            GlobalScope.launch(Dispatchers.Main) {
                                try {
                                    // A null id is sent as an empty string.
                                    val addresses = CartInteractor.deleteShippingAddress(shippingAddress.id ?: "")
                                    SeneCart.shippingAddresses = addresses.toMutableList()

                                    // The callback makes the activity reload the addresses through
                                    // its presenter.
                                    callback.onUpdated()

                                    callback.hideSpinner()
                                    shippingAddresses.remove(shippingAddress)
                                    // position is the index captured when this cell was bound.
                                    notifyItemRemoved(position)

                                    // After every successful delete, index 0 becomes the selected
                                    // address, even when the deleted address was not the selected
                                    // one.
                                    storeByDefaultShippingAddress()
                                }
                                catch (e: Exception) {
                                    Log.e(TAG, "[deleteShippingAddress] onError error=${e.localizedMessage}")
                                    Util.showNetworkErrorMessage(context, e)
                                    callback.hideSpinner()
                                }
                            }
                        },
                        {

                        })
            }

            findViewById<TextView>(R.id.cell_shipping_address_txtEditShippingAddress).setOnClickListener {
                // Sends one less than the cell position, so cell 2 sends 1 and cell 0 sends -1. It
                // also sends whether the tapped cell is the one currently marked.
                callback.editAddress(position - 1, selectedPosition == position)
            }
        }
    }

    /**
     * Makes the first address both the cart's shipping address and SeneCart's selected address,
     * then moves the mark to it. It reads index 0, so the list must not be empty.
     */
    fun storeByDefaultShippingAddress() {
        // Store the one for the Default Address
        val shippingAddress = shippingAddresses[0]

        SeneCart.shoppingCart.shippingAddress = shippingAddress
        SeneCart.selectedAddress = shippingAddress

        selectedPosition = 0
        notifyDataSetChanged()
    }

    fun updateAddresses(addresses: MutableList<ShippingAddress>, currentPosition: Int) {
        // Replaces the list reference and the selection together, then redraws every cell.
        shippingAddresses = addresses
        selectedPosition = currentPosition

        notifyDataSetChanged()
    }

    /**
     * showSpinner and hideSpinner come from LoadingView. In this adapter, onUpdated is called only
     * after a successful delete, and editAddress on an edit tap.
     */
    interface ShippingAddressChangedCallback : LoadingView {
        fun onUpdated()
        fun editAddress(position: Int, isSelected: Boolean)
    }
}
