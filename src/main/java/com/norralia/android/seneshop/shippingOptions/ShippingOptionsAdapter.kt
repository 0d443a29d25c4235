/*
 * Shows one row per shipping option and tracks the chosen row by index. Tapping a row sets
 * selectedPosition and redraws every row, so only that row shows the check image. updateOptions
 * preselects the row whose id matches the cart's shippingOptionId. restoreSelectedPosition lets
 * the activity override that choice after recreation. A row whose name equals the customer-pickup
 * string also shows the pickup address from SeneCart.
 */
package com.norralia.android.seneshop.shippingOptions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.ShippingOption
import com.norralia.android.seneshop.utilities.LocalizationUtil

class ShippingOptionsAdapter: RecyclerView.Adapter<ShippingOptionsAdapter.ViewHolder>() {
    /**
     * Starts at 0, so the first row stays selected when no option matches the cart.
     */
    var selectedPosition = 0
    private var shippingOptions: List<ShippingOption> = mutableListOf()

    class ViewHolder(shippingOptionsView: View) : RecyclerView.ViewHolder(shippingOptionsView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_shipping_option, parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return shippingOptions.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val shippingOption = shippingOptions[position]

        with (holder.itemView) {
            // With free shipping, the row at index 0 reads "name (Free)" whatever that option is.
            // Every other row joins the name, currency symbol, flat rate and description.
            findViewById<TextView>(R.id.cell_shipping_option_txtShippingOption).text = if (SeneCart.shoppingCart.hasFreeShipping && position == 0) "${shippingOption.name} (Free)"
                else "${shippingOption.name} (${LocalizationUtil.currencySymbol}${shippingOption.displayFlatRate()} - ${shippingOption.description})"
            findViewById<ImageView>(R.id.cell_shipping_option_imgSelectedOption).visibility = if (selectedPosition == position) View.VISIBLE else View.INVISIBLE

            // The listener captures the bind-time position. Each change calls
            // notifyDataSetChanged, which rebinds all rows, so the captured index stays current.
            setOnClickListener {
                selectedPosition = position
                notifyDataSetChanged()
            }

            // Matches by display name against the localized string, the same test the presenter
            // uses to choose the pickup address.
            if (shippingOption.name == context.getString(R.string.customer_pickup)) {
                val shippingAddress = SeneCart.customerPickupAddress
                findViewById<ConstraintLayout>(R.id.cell_shipping_option_pickup_container).visibility = View.VISIBLE
                findViewById<TextView>(R.id.cell_shipping_option_pickup_name).text = shippingAddress.name
                findViewById<TextView>(R.id.cell_shipping_option_pickup_street).text = shippingAddress.addressLine1
                findViewById<TextView>(R.id.cell_shipping_option_pickup_city).text = shippingAddress.locality
                findViewById<TextView>(R.id.cell_shipping_option_pickup_stateZip).text = "${shippingAddress.region} ${shippingAddress.postalCode}"
                findViewById<TextView>(R.id.cell_shipping_option_pickup_phoneNumber).text = "${context.getString(R.string.phone)}: ${shippingAddress.phone}"
            } else {
                // Hidden explicitly because a recycled view may still show the pickup block from
                // an earlier binding.
                findViewById<ConstraintLayout>(R.id.cell_shipping_option_pickup_container).visibility = View.GONE
            }
        }
    }

    fun updateOptions(options: List<ShippingOption>) {
        shippingOptions = options
        // The loop has no break, so if several options share the cart's id the last one wins. If
        // none matches, selectedPosition keeps its previous value.
        for (i in options.indices)
            if (shippingOptions[i].shippingOptionId == SeneCart.shoppingCart.shippingOptionId)
                selectedPosition = i

        notifyDataSetChanged()
    }

    fun restoreSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }
}
