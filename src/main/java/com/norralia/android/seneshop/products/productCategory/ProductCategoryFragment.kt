/*
 * Shows one product category as a horizontal row of its subcategories, a two-column product grid,
 * a filter button and a bread crumb. newInstance puts the category in the arguments, onAttach
 * reads it back, and onCreateView hands it to ProductCategoryPresenter. The presenter then drives
 * the screen through setupSubCategories, setupProducts, showBreadCrumb and returnToProductsPage.
 * The host context must implement the product, subcategory and header callbacks, and onAttach has
 * to run before onCreateView because setupUI uses them. The fragment keeps the sort order itself,
 * sends it to FilterProductsActivity and applies it again whenever products load or the filter
 * returns.
 */
package com.norralia.android.seneshop.products.productCategory

import android.app.Activity.RESULT_OK
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.baseClasses.HeaderContentCallback
import com.norralia.android.seneshop.baseClasses.NotifiedFragment
import com.norralia.android.seneshop.filterProducts.FilterProductsActivity
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.ProductCategory
import com.norralia.android.seneshop.models.database.ProductSubCategory
import com.norralia.android.seneshop.products.ProductsGridAdapter
import com.norralia.android.seneshop.products.ProductsGridAdapter.ProductCallback
import com.norralia.android.seneshop.products.ProductsGridAdapter.SortOrder
import com.norralia.android.seneshop.products.productSubCategory.ProductSubCategoryAdapter
import com.norralia.android.seneshop.products.productSubCategory.ProductSubCategoryAdapter.ProductSubCategoryCallback
import com.norralia.android.seneshop.utilities.Util

class ProductCategoryFragment : NotifiedFragment(), ProductCategoryView {

    companion object {
        /**
         * Bundle key that newInstance writes the category under and onAttach reads it from.
         */
        private const val PRODUCT_CATEGORY = "product_category"
        fun newInstance(category: ProductCategory): ProductCategoryFragment {
            val fragment = ProductCategoryFragment()
            val bundle = Bundle()
            bundle.putParcelable(PRODUCT_CATEGORY, category)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var fragmentView: View

    private var productGridCallback: ProductCallback? = null
    private lateinit var productsGridAdapter: ProductsGridAdapter

    private var productSubCategoryCallback: ProductSubCategoryCallback? = null
    private lateinit var productSubCategoryAdapter: ProductSubCategoryAdapter

    private var headerContentCallback: HeaderContentCallback? = null
    private var productCategory: ProductCategory? = null
    /**
     * Replaced only by a RESULT_OK filter result, and applied again to every new product list.
     */
    private var sortOrder: SortOrder = SortOrder.DEFAULT

    private lateinit var presenter: ProductCategoryPresenter

    /**
     * On each broadcast it shows a long toast and then calls presenter.catalogRefreshed.
     */
    override val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Toast
                .makeText(
                    context,
                    getString(R.string.product_category_updated),
                    Toast.LENGTH_LONG
                )
                .show()
            presenter.catalogRefreshed()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        productGridCallback = context as? ProductCallback
        productSubCategoryCallback = context as? ProductSubCategoryCallback
        headerContentCallback = context as? HeaderContentCallback
        // Throws a ClassCastException if any of the three callbacks is missing, so the later !!
        // uses in setupUI, onStart and onStop can rely on them.
        if (productGridCallback == null ||
            productSubCategoryCallback == null ||
            headerContentCallback == null
        ) {
            throw ClassCastException("$context must implement all callbacks")
        }
        // If the arguments or the parcel are absent, productCategory stays null and onCreateView
        // throws at productCategory!!.
        arguments?.let {
            it.getParcelable<ProductCategory>(PRODUCT_CATEGORY)?.let { p ->
                productCategory = p
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_product_category, container, false)
        // setupUI has to run before the presenter is built. It assigns the lateinit adapters, and
        // any presenter call to setupProducts or setupSubCategories would throw if they were not
        // yet set. The click handlers read presenter only when tapped, after this method returns.
        setupUI()
        presenter = ProductCategoryPresenter(this, productCategory!!)
        return fragmentView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to the filter request is handled. The SORT_ORDER extra must hold
        // a SortOrder constant name, such as "DEFAULT", or valueOf throws.
        if (requestCode == Util.FILTER_PRODUCT_REQUEST && resultCode == RESULT_OK){
            val sortOrderString = data!!.getStringExtra("SORT_ORDER")!!
            sortOrder = SortOrder.valueOf(sortOrderString)
            productsGridAdapter.sortProducts(sortOrder)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop: the header shows the category name while the fragment is started,
        // and the logo returns when it stops.
        headerContentCallback!!.showSectionHeader(productCategory!!.categoryName)
    }

    override fun onStop() {
        super.onStop()
        // Restores the logo that onStart replaced with the category name.
        headerContentCallback!!.showLogo()
    }

    override fun setupSubCategories(subCategories: List<ProductSubCategory>) {
        productSubCategoryAdapter.updateSubCategories(subCategories)
    }

    override fun setupProducts(products: List<Product>) {
        productsGridAdapter.updateProducts(products)
        // Sorting after each update puts a fresh list in the user's chosen order instead of the
        // order it arrived in.
        productsGridAdapter.sortProducts(sortOrder)
    }

    override fun showBreadCrumb(categoryName: String) {
        // The name label and the overlay view are shown together. Tapping the overlay, wired in
        // setupUI, hides both again.
        fragmentView.findViewById<TextView>(R.id.fragment_productCategory_breadCrumb).text =
            categoryName
        fragmentView.findViewById<TextView>(R.id.fragment_productCategory_breadCrumb).visibility =
            View.VISIBLE
        fragmentView.findViewById<View>(R.id.fragment_productCategory_breadCrumb_view).visibility =
            View.VISIBLE
    }

    override fun returnToProductsPage() {
        // Opens MainActivity and finishes the host activity. activity!! throws if the fragment is
        // no longer attached.
        startActivity(Intent(context, MainActivity::class.java))
        activity!!.finish()
    }

    private fun setupUI() {
        //setup rv products
        productsGridAdapter = ProductsGridAdapter(productGridCallback!!)
        fragmentView.findViewById<RecyclerView>(R.id.fragment_productCategory_rvProducts).apply {
            adapter = productsGridAdapter
            isFocusable = false
            // Two products per row.
            layoutManager = GridLayoutManager(context, 2)
        }

        // Setup product sub cat recycler view
        productSubCategoryAdapter = ProductSubCategoryAdapter(productSubCategoryCallback!!)
        fragmentView.findViewById<RecyclerView>(R.id.fragment_productCategory_recyclerViewProductSubCategories)
            .apply {
                // Tells RecyclerView its own size does not depend on how many subcategories the
                // adapter holds.
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL, false
                )
                adapter = productSubCategoryAdapter
            }

        //set up filterButton
        fragmentView.findViewById<Button>(R.id.fragment_productCategory_btnFilterMenu)
            .setOnClickListener {
                val intent = Intent(context, FilterProductsActivity::class.java)
                // Sends the current order as its enum name, which onActivityResult parses back
                // with SortOrder.valueOf.
                intent.putExtra("SORT_ORDER", sortOrder.name)
                startActivityForResult(
                    intent,
                    Util.FILTER_PRODUCT_REQUEST
                )
            }

        // Setup Bread Crumb
        fragmentView.findViewById<Button>(R.id.fragment_productCategory_btnBurgercrumbMenu)
            .setOnClickListener {
                // The tap goes to the presenter. The bread crumb label is filled and shown only by
                // showBreadCrumb.
                presenter.showBreadCrumb()
            }

        // Setup Bread Crumb View
        fragmentView.findViewById<View>(R.id.fragment_productCategory_breadCrumb_view)
            .setOnClickListener {
                // Hides both the label and the overlay, undoing showBreadCrumb.
                fragmentView.findViewById<TextView>(R.id.fragment_productCategory_breadCrumb).visibility =
                    View.GONE
                fragmentView.findViewById<View>(R.id.fragment_productCategory_breadCrumb_view).visibility =
                    View.GONE
            }
    }
}
