package com.norralia.android.seneshop.orderHistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.Order

/**
 * Shows one row per order, and each row holds its own nested list of that order's items.
 */
class OrderHistoryAdapter : RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder>() {

    private var orderHistory: List<Order> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.cell_order, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount() = orderHistory.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = orderHistory[position]
        with(holder) {
            with(itemView.findViewById<TextView>(R.id.cell_order_id)) {
                text = context.getString(R.string.order_id) + ": " + item.externalOrderId
            }
            with(itemView.findViewById<TextView>(R.id.cell_order_date)) {
                text = context.getString(R.string.order_date) + ": " + item.orderDate
            }
            with(itemView.findViewById<TextView>(R.id.cell_order_status)) {
                text = item.orderStatusDescription
                // Only this exact status text turns red. Other statuses take the layout's colour
                // back, since a recycled row may have shown a rejected order.
                if (item.orderStatusDescription == "Payment Rejected") {
                    setTextColor(ContextCompat.getColor(context, R.color.allRed))
                } else {
                    setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                }
            }
            // Each bind builds a new items adapter from a copy of this order's items.
            val orderItemsAdapter = OrderHistoryItemsAdapter(item.orderItems.toMutableList())
            with(itemView.findViewById<RecyclerView>(R.id.cell_order_rvItems)) {
                layoutManager = LinearLayoutManager(itemView.context)
                adapter = orderItemsAdapter
                isNestedScrollingEnabled = false
                visibility = View.GONE
            }
            isShown = false
            // Tapping the order toggles the list of its items
            itemView.setOnClickListener {
                // The expanded state is stored on the holder rather than on the order. Each bind
                // folds the row, so the first tap shows the items.
                isShown = !isShown
                itemView.findViewById<RecyclerView>(R.id.cell_order_rvItems).visibility =
                    if (isShown) View.VISIBLE else View.GONE
            }
        }
    }

    fun setOrderHistory(orderHistory: List<Order>) {
        this.orderHistory = orderHistory
        // Keeps the given list by reference and rebinds every row.
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var isShown = false
    }
}
