/*
 * Shows a list of products in a RecyclerView and keeps it current. The presenter is created with
 * this activity as its view, and a refresh is requested on every resume. While the activity is
 * started, a local broadcast named NOTIFICATIONS_UPDATED shows a toast and requests another
 * refresh. Lists reach the screen through updateAdapter, and tapping a row opens MainActivity with
 * that product.
 */
package com.norralia.android.seneshop.notificationProducts.backInStockProducts

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.models.database.Product
import kotlinx.android.synthetic.main.activity_back_in_stock_products.*

class BackInStockProductsActivity: Activity(), BackInStockProductsView, BackInStockProductsAdapter.NotifiedProductCallback {

    private lateinit var presenter: BackInStockProductsPresenter
    private lateinit var broadcastManager: LocalBroadcastManager
    private lateinit var adapter: BackInStockProductsAdapter

    // This receiver is registered only between onStart and onStop, so a broadcast sent while the
    // screen is stopped is missed. The refresh in onResume covers that case when the user comes
    // back.
    private val notificationReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Toast.makeText(context, getString(R.string.notification_products_updated), Toast.LENGTH_LONG).show()
            presenter.updateProducts()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_in_stock_products)

        activity_back_in_stock_products_btnBack.setOnClickListener { onBackPressed() }

        broadcastManager = LocalBroadcastManager.getInstance(this)

        adapter = BackInStockProductsAdapter(this)
        activity_back_in_stock_products_list.adapter = adapter
        activity_back_in_stock_products_list.layoutManager = LinearLayoutManager(this)
        activity_back_in_stock_products_list.isNestedScrollingEnabled = false

        presenter = BackInStockProductsPresenter(this)
    }

    override fun onStart() {
        super.onStart()

        // The presenter was built in onCreate, which runs before onStart, so the receiver can use
        // it as soon as a broadcast arrives.
        broadcastManager.registerReceiver(notificationReceiver, IntentFilter("NOTIFICATIONS_UPDATED"))
    }

    override fun onResume() {
        super.onResume()

        presenter.updateProducts()
    }

    override fun onStop() {
        super.onStop()

        broadcastManager.unregisterReceiver(notificationReceiver)
    }

    override fun updateAdapter(products: List<Product>) {
        adapter.setProducts(products)
    }

    override fun onProductSelected(product: Product) {
        val intent = Intent(this, MainActivity::class.java)
        // The product travels as an extra under the key "product", and the receiving screen must
        // read that same key.
        intent.putExtra("product", product)
        startActivity(intent)
    }
}
