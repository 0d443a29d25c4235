/*
 * Shows a list of past orders and acts as the view its presenter drives. onCreate wires the list
 * to an adapter and then builds the presenter, whose constructor at once shows the spinner and
 * starts the fetch. Results come back through setOrderHistory, showEmptyMessage or
 * showNetworkErrorMessage, each followed by hideSpinner. onDestroy cancels the fetch so no
 * callback reaches a finished screen.
 */
package com.norralia.android.seneshop.orderHistory

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.Order
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage

class OrderHistoryActivity : AppCompatActivity(), OrderHistoryView {

    private lateinit var adapter: OrderHistoryAdapter
    private lateinit var presenter: OrderHistoryPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_history)

        adapter = OrderHistoryAdapter()
        findViewById<RecyclerView>(R.id.activity_order_history_rvHistory).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_order_history_rvHistory).adapter = adapter
        // The list sits inside the scroll container that showEmptyMessage hides, so the outer view
        // does the scrolling instead of the list.
        findViewById<RecyclerView>(R.id.activity_order_history_rvHistory).isNestedScrollingEnabled = false

        // Must come after the layout and adapter are set: the constructor calls showSpinner
        // straight away, and setOrderHistory later writes into the adapter.
        presenter = OrderHistoryPresenter(this)

        findViewById<ImageView>(R.id.activity_order_history_btnBack).setOnClickListener { onBackPressed() }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    override fun setOrderHistory(orderHistory: List<Order>) {
        adapter.setOrderHistory(orderHistory)
    }

    override fun showEmptyMessage() {
        findViewById<FrameLayout>(R.id.activity_order_history_emptyCartContainer).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.activity_order_history_scrollContainer).visibility = View.GONE
    }

    override fun showNetworkErrorMessage(error: Throwable) {
        Util.showNetworkErrorMessage(this, error)
    }

    override fun showSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE
        // Blocks every touch on the window while loading, so hideSpinner must run on each outcome
        // or the screen stays unresponsive.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
