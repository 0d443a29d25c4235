/*
 * Shows two notification categories, new products and products back in stock, each with a count
 * badge, and leaves the logic to NotificationProductsPresenter. The host must implement
 * NotificationsViewedCallback, which onAttach checks and onCreateView passes to the presenter. The
 * presenter then drives the fragment through the view methods, showing or hiding the badges and
 * opening the activity for a chosen category. refreshUI asks the presenter to load the data again.
 */
package com.norralia.android.seneshop.notificationProducts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.notificationProducts.backInStockProducts.BackInStockProductsActivity
import com.norralia.android.seneshop.notificationProducts.newProductsInStock.NewProductsInStockActivity

class NotificationProductsFragment: Fragment(), NotificationProductsView {

    private var callback: NotificationsViewedCallback? = null
    private lateinit var fragmentView: View
    private lateinit var presenter: NotificationProductsPresenter


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateView, so the callback is set by the time the presenter is
        // built. A host that does not implement the interface fails here with a
        // ClassCastException.
        callback = context as? NotificationsViewedCallback
            ?: throw ClassCastException("$context must implement all callbacks")
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_notification_products, container, false)

        // Wiring the listeners before the presenter exists is fine because they only read
        // presenter when tapped, after onCreateView has returned.
        setupUI()

        presenter = NotificationProductsPresenter(this, callback!!)

        return fragmentView
    }


    private fun setupUI() {
        fragmentView.findViewById<ConstraintLayout>(R.id.fragment_notification_products_new_products_available_container).setOnClickListener {
            presenter.onNewProductsCategorySelected()
        }

        fragmentView.findViewById<ConstraintLayout>(R.id.fragment_notification_products_products_back_in_stock_container).setOnClickListener {
            presenter.onBackInStockCategorySelected()
        }
    }


    /**
     * The count arrives as text, and the badge is made visible before it is set.
     */
    override fun showNewProductsCount(count: String) {
        fragmentView.findViewById<Button>(R.id.fragment_notification_products_new_products_available_badge).visibility = View.VISIBLE
        fragmentView.findViewById<Button>(R.id.fragment_notification_products_new_products_available_badge).text = count
    }


    override fun showBackInStockCount(count: String) {
        fragmentView.findViewById<Button>(R.id.fragment_notification_products_products_back_in_stock_badge).visibility = View.VISIBLE
        fragmentView.findViewById<Button>(R.id.fragment_notification_products_products_back_in_stock_badge).text = count
    }


    /**
     * Clearing the text as well keeps an old count from showing if the badge is made visible
     * again.
     */
    override fun hideNewProductsCount() {
        fragmentView.findViewById<Button>(R.id.fragment_notification_products_new_products_available_badge).visibility = View.GONE
        fragmentView.findViewById<Button>(R.id.fragment_notification_products_new_products_available_badge).text = ""
    }


    override fun hideBackInStockCount() {
        fragmentView.findViewById<Button>(R.id.fragment_notification_products_products_back_in_stock_badge).visibility = View.GONE
        fragmentView.findViewById<Button>(R.id.fragment_notification_products_products_back_in_stock_badge).text = ""
    }


    override fun loadNewProducts() {
        startActivity(Intent(context, NewProductsInStockActivity::class.java))
    }


    override fun loadBackInStock() {
        startActivity(Intent(context, BackInStockProductsActivity::class.java))
    }


    /**
     * presenter is lateinit, so calling this before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    fun refreshUI() {
        presenter.loadData()
    }


    interface NotificationsViewedCallback {
        fun updateNotificationCounter(count: Int)
        fun hideNotificationBadge()
    }


    companion object {
        fun newInstance(): NotificationProductsFragment {
            return NotificationProductsFragment()
        }
    }
}
