/*
 * Runs the product search screen: each change to the search text goes to a SearchPresenter, which
 * reports back through the SearchView methods with the matching products and whether to show the
 * no-product message. The host activity must implement all three callbacks, checked in onAttach;
 * the bottom bar is hidden and a section header is shown while the fragment is started, and both
 * are restored on stop. A catalog-update broadcast shows a toast and clears the results through
 * the presenter.
 */
package com.norralia.android.seneshop.search

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.baseClasses.BottomBarCallback
import com.norralia.android.seneshop.baseClasses.HeaderContentCallback
import com.norralia.android.seneshop.baseClasses.NotifiedFragment
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.products.ProductsGridAdapter

/**
 * A simple [NotifiedFragment] subclass.
 */
class SearchFragment : NotifiedFragment(), SearchView {

    private lateinit var fragmentView : View

    private var productCallback: ProductsGridAdapter.ProductCallback? = null
    private var bottomBarCallback: BottomBarCallback? = null
    private var headerContentCallback: HeaderContentCallback? = null

    private lateinit var adapter : ProductsGridAdapter

    private lateinit var presenter : SearchPresenter

    /**
     * On a catalog update, stale results are dropped: the presenter cancels any running search and
     * empties the grid.
     */
    override val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Toast.makeText(
                context,
                getString(R.string.product_category_updated),
                Toast.LENGTH_LONG
            ).show()

            //If the catalog is refreshed the presenter should be notified
            presenter.catalogRefreshed()
        }
    }

    companion object {
        fun newInstance() = SearchFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? casts give null instead of throwing, so all three are checked together below;
        // the later !! uses rely on that check.
        productCallback = context as? ProductsGridAdapter.ProductCallback
        bottomBarCallback = context as? BottomBarCallback
        headerContentCallback = context as? HeaderContentCallback

        if(productCallback==null || bottomBarCallback==null || headerContentCallback ==null) {
            throw ClassCastException("$context must implement all callbacks")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_product_search, container, false)

        // setupUI must follow onAttach because it passes productCallback to the adapter. The
        // presenter is created right after, before any text change can reach the query listener.
        setupUI()

        presenter = SearchPresenter(this)

        return fragmentView
    }

    override fun onStart() {
        super.onStart()

        // Paired with onStop, so the bar and header change only while this screen is started.
        bottomBarCallback!!.hideBottomBar()
        headerContentCallback!!.showSectionHeader(getString(R.string.product_search))
    }

    override fun onStop() {
        super.onStop()

        bottomBarCallback!!.showBottomBar()
        headerContentCallback!!.showLogo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any search in progress so its result is not delivered to a view that no longer
        // exists.
        presenter.destroy()
    }

    /**
     * This method is called from the presenter, when it has search for products on the internal storage
     * according to the entered text
     */
    override fun retrievedProducts(products: List<Product>) {
        adapter.updateProducts(products)
    }

    override fun showNoProductMessage() {
        // GONE, used in hideNoProductMessage, also frees the message's space in the layout.
        getView()!!.findViewById<TextView>(R.id.fragment_product_search_noProductFoundTxt).visibility = View.VISIBLE
    }

    override fun hideNoProductMessage() {
        getView()!!.findViewById<TextView>(R.id.fragment_product_search_noProductFoundTxt).visibility = View.GONE
    }

    private fun setupUI() {
        fragmentView.findViewById<android.widget.SearchView>(R.id.fragment_product_search_searchView).setOnQueryTextListener(object :
            android.widget.SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled, so the widget takes no default action.
            override fun onQueryTextSubmit(query: String?): Boolean {
                //Everything should be searched already, so we just clear the focus here
                fragmentView.findViewById<android.widget.SearchView>(R.id.fragment_product_search_searchView).clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // A null text is sent as empty, which the presenter treats as clearing the results
                // and hiding the message. Each keystroke cancels the previous search before
                // starting a new one.
                presenter.searchText(newText ?: "")
                return true
            }
        })

        fragmentView.findViewById<TextView>(R.id.fragment_product_search_btnCancelSearch).setOnClickListener{
            // Cancel leaves the screen by popping the back stack at once.
            fragmentManager!!.popBackStackImmediate()
        }

        /*
        Products RecyclerView adapter preparation
         */
        adapter = ProductsGridAdapter(productCallback!!)
        fragmentView.findViewById<RecyclerView>(R.id.fragment_product_search_rvProducts).adapter = adapter
        fragmentView.findViewById<RecyclerView>(R.id.fragment_product_search_rvProducts).isFocusable = false
        // Shows the products in a grid of two columns.
        fragmentView.findViewById<RecyclerView>(R.id.fragment_product_search_rvProducts).layoutManager = GridLayoutManager(context, 2)
    }

}
