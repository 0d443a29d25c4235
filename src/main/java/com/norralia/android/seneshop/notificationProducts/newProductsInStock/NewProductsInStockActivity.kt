/*
 * Shows new-in-stock products in a list and opens the main screen for a tapped product. onCreate
 * builds the adapter and presenter. onResume and each NOTIFICATIONS_UPDATED local broadcast ask
 * the presenter to reload, and the presenter's result arrives through updateAdapter. The receiver
 * is registered only between onStart and onStop, so broadcasts sent while the activity is stopped
 * are not received; the reload in onResume covers the return to the screen.
 */
package com.norralia.android.seneshop.notificationProducts.newProductsInStock

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.models.database.Product

class NewProductsInStockActivity : Activity(), NewProductsInStockView, NewProductsInStockAdapter.NotifiedProductCallback {

    /**
     * Adapter for recycler view.
     */
    private lateinit var adapter: NewProductsInStockAdapter

    /**
     * Local broadcast manager.
     */
    private lateinit var broadcastManager: LocalBroadcastManager

    /**
     * Presenter of this activity.
     */
    private lateinit var presenter: NewProductsInStockPresenter

    /**
     * Method that creates an activity. Initializing UI components.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_products_in_stock)

        findViewById<ImageView>(R.id.activity_new_products_in_stock_btnBack).setOnClickListener { onBackPressed() }

        broadcastManager = LocalBroadcastManager.getInstance(this)

        // The activity passes itself as the adapter's NotifiedProductCallback, so taps on list
        // items reach onProductSelected.
        adapter = NewProductsInStockAdapter(this)

        presenter = NewProductsInStockPresenter(this)

        findViewById<RecyclerView>(R.id.activity_new_products_in_stock_list).adapter = adapter
        findViewById<RecyclerView>(R.id.activity_new_products_in_stock_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_new_products_in_stock_list).isNestedScrollingEnabled = false
    }

    /**
     * Method that starts an activity.
     * Register broadcast receiver.
     */
    override fun onStart() {
        super.onStart()
        // The action string must match the one on the update broadcast for it to be received; it
        // is unregistered in onStop, keeping register and unregister calls paired.
        broadcastManager.registerReceiver(notificationReceiver, IntentFilter("NOTIFICATIONS_UPDATED"))
    }

    /**
     * BroadcastReceiver for receiving updates to notification products.
     */
    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The presenter is already initialized here, because onCreate runs before onStart
            // registers this receiver.
            Toast.makeText(context, getString(R.string.notification_products_updated), Toast.LENGTH_LONG).show()
            presenter.updateProducts()
        }
    }

    /**
     * Method that resumes an activity.
     */
    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the first one after onCreate, so the list is filled
        // without waiting for a broadcast.
        presenter.updateProducts()
    }

    /**
     * Method that stops an activity. Unregister broadcast receiver.
     */
    override fun onStop() {
        super.onStop()
        broadcastManager.unregisterReceiver(notificationReceiver)
    }

    /**
     * Set products to the adapter.
     */
    override fun updateAdapter(products: List<Product>) {
        adapter.setProducts(products)
    }

    /**
     * Open product details screen.
     */
    override fun onProductSelected(product: Product) {
        val mIntent = Intent(this, MainActivity::class.java)
        // Passes the whole product as an extra, so Product must be Parcelable or Serializable for
        // this putExtra call to compile.
        mIntent.putExtra("product", product)
        startActivity(mIntent)
    }

}
