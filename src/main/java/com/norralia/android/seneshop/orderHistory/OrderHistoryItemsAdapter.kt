/*
 * Fills the nested list of one order's items: each row gets the product image, name, total price
 * and quantity. The item list is set when the adapter is built, and this class offers no way to
 * replace it.
 */
package com.norralia.android.seneshop.orderHistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.LoadRequestBuilder
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.OrderItem
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.Util

class OrderHistoryItemsAdapter(private val orderItems: List<OrderItem>) :
    RecyclerView.Adapter<OrderHistoryItemsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.cell_order_item, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount() = orderItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val orderItem = orderItems[position]
        with(holder) {
            val imageView = itemView.findViewById<ImageView>(R.id.cell_order_item_image)
            val loader = Coil.loader()
            // Uses Coil's shared loader and its defaults; the placeholder shows until the image at
            // imageUrlFull arrives.
            val builder = LoadRequestBuilder(imageView.context, loader.defaults).data(orderItem.imageUrlFull)
            builder.target(imageView)
            builder.placeholder(R.drawable.image_not_available)
            loader.load(builder.build())
            itemView.findViewById<TextView>(R.id.cell_order_item_name).text = orderItem.productName
            // toPlainString keeps exponent notation out of the text, so a value such as 1E+3 reads
            // 1000 after the currency symbol.
            itemView.findViewById<TextView>(R.id.cell_order_item_price).text = LocalizationUtil.currencySymbol +
                Util.formatBigDecimal(orderItem.totalCost).toPlainString()
            itemView.findViewById<TextView>(R.id.cell_order_item_quantity_amt).text = orderItem.quantity.toString()
        }
    }

    /**
     * Holds no view references, so each bind looks its views up again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
