/*
 * Shows the product home screen: a two-column grid of featured products, a horizontal category
 * strip, and a promo pager with a tab page indicator. The hosting activity must supply the product
 * and category callbacks, which onAttach checks and setupUI hands to the adapters. onCreateView
 * builds the adapters and views, then creates a ProductsPresenter, which loads data and calls back
 * through the three ProductsView methods. A catalog notification or refreshUI asks the presenter
 * to reload, and onDestroyView tells it to stop.
 */
package com.norralia.android.seneshop.products

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.baseClasses.NotifiedFragment
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.ProductCategory
import com.norralia.android.seneshop.models.database.Promo
import com.norralia.android.seneshop.products.productCategory.ProductCategoryAdapter
import com.norralia.android.seneshop.products.promo.PromoPagerAdapter
import com.norralia.android.seneshop.utilities.Util

class ProductsFragment : NotifiedFragment(), ProductsView {

    /**
     * Promo pager height as a fraction of screen width, applied in setupUI.
     */
    private val promoImageRatio: Float = 0.66f

    private lateinit var fragmentView: View
    private lateinit var productsGridAdapter: ProductsGridAdapter
    private var productCallback: ProductsGridAdapter.ProductCallback? = null
    private lateinit var productCategoryAdapter: ProductCategoryAdapter
    private var productSelectedCallback: ProductCategoryAdapter.ProductCategoryCallback? = null
    private lateinit var promoPagerAdapter: PromoPagerAdapter
    private lateinit var presenter: ProductsPresenter

    /**
     * Override to provide broadcast notification Receiver.
     */
    override val notificationReceiver = object : BroadcastReceiver() {
        // Tells the user the catalog changed, then reloads every section through the presenter.
        override fun onReceive(context: Context, intent: Intent) {
            Toast.makeText(context, getString(R.string.product_category_updated), Toast.LENGTH_LONG).show()
            presenter.catalogRefreshed()
        }
    }

    companion object {
        fun newInstance(): ProductsFragment {
            return ProductsFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Safe casts yield null instead of throwing, so both callbacks can be checked together
        // below.
        productCallback = context as? ProductsGridAdapter.ProductCallback
        productSelectedCallback = context as? ProductCategoryAdapter.ProductCategoryCallback

        // Failing here, at attach time, means setupUI can use both callbacks with !! without risk
        // of a null.
        if (productCallback == null || productSelectedCallback == null) {
            throw ClassCastException("$context must implement all callbacks")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_products, container, false)
        // fragmentView must be assigned first, since setupUI looks up every child view through it.
        setupUI()
        // Created after setupUI because the presenter starts loading at once, and its results feed
        // the lateinit adapters built there.
        presenter = ProductsPresenter(this)
        return fragmentView
    }

    private fun setupUI() {
        productsGridAdapter = ProductsGridAdapter(productCallback!!)
        productCategoryAdapter = ProductCategoryAdapter(productSelectedCallback!!)
        promoPagerAdapter = PromoPagerAdapter(childFragmentManager)
        // Featured product RecyclerView
        fragmentView.findViewById<RecyclerView>(R.id.fragment_products_rvFeaturedProducts).apply {
            adapter = productsGridAdapter
            isFocusable = false
            // The grid lays out two products per row.
            layoutManager = GridLayoutManager(context,2)
            isNestedScrollingEnabled = false
        }
        // Product category RecyclerView
        fragmentView.findViewById<RecyclerView>(R.id.fragment_products_recyclerViewProductCategories).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = productCategoryAdapter
        }
        // Promo pager
        val promoImageHeight = (promoImageRatio * Util.getScreenWidth()).toInt()
        fragmentView.findViewById<ViewPager>(R.id.fragment_products_viewPagerPromoProducts).apply {
            layoutParams.height = promoImageHeight
            currentItem = SeneCart.promoPosition
        }
        // Tab layout (page indicator)
        fragmentView.findViewById<TabLayout>(R.id.fragment_products_pageIndicatorPromoProducts).apply {
            // With autoRefresh true, the indicator follows the pager's adapter and its data, so it
            // picks up the adapter that loadPromos sets later.
            setupWithViewPager(fragmentView.findViewById(R.id.fragment_products_viewPagerPromoProducts), true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the presenter's reads so they don't deliver results to a destroyed view.
        presenter.destroy()
    }

    /**
     * Re-runs the presenter's full reload of featured products, categories and promos.
     */
    fun refreshUI() {
        presenter.catalogRefreshed()
    }

    override fun loadFeaturedProducts(featuredProducts: List<Product>) {
        productsGridAdapter.updateProducts(featuredProducts)
    }

    override fun loadProductCategories(productCategories: List<ProductCategory>) {
        // The category adapter takes a mutable copy, so it never holds the caller's list.
        productCategoryAdapter.updateCategories(productCategories.toMutableList())
    }

    override fun loadPromos(promos: List<Promo>) {
        promoPagerAdapter.updatePromos(promos.toMutableList())
        // The adapter is attached only once promos arrive, and it is set again on each reload.
        fragmentView.findViewById<ViewPager>(R.id.fragment_products_viewPagerPromoProducts).adapter = promoPagerAdapter
    }
}
