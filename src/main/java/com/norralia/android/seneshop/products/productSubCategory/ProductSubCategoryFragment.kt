/*
 * Shows the products of one subcategory in a two-column grid and lets ProductSubCategoryPresenter
 * drive it through onProductsLoaded, showBreadCrumb and returnToProductsPage. The subcategory
 * comes from the arguments bundle set by newInstance. It is read in onAttach and must be present
 * before onCreateView builds the presenter. The host activity must implement both the product and
 * header callbacks. The header shows the subcategory name while the fragment is started and the
 * logo after it stops. Sorting goes out to the filter activity and comes back as an activity
 * result, and a catalog-update broadcast makes the presenter reload.
 */
package com.norralia.android.seneshop.products.productSubCategory

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.baseClasses.HeaderContentCallback
import com.norralia.android.seneshop.baseClasses.NotifiedFragment
import com.norralia.android.seneshop.filterProducts.FilterProductsActivity
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.ProductSubCategory
import com.norralia.android.seneshop.products.ProductsGridAdapter
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.views.TouchInterceptorLayout

class ProductSubCategoryFragment: NotifiedFragment(), ProductSubCategoryView, TouchInterceptorLayout.InterceptorCallback {

    private lateinit var fragmentView: View
    private lateinit var productsGridAdapter: ProductsGridAdapter
    private lateinit var presenter: ProductSubCategoryPresenter

    private var headerContentCallback: HeaderContentCallback? = null
    private var productCallback: ProductsGridAdapter.ProductCallback? = null

    /**
     * Set only from the arguments in onAttach; if the argument is absent it stays null and the !!
     * in onCreateView and onStart throws.
     */
    private var productSubcategory: ProductSubCategory? = null
    /**
     * Current sort order, passed to the filter activity by its enum name and replaced by the name
     * that activity returns.
     */
    private var sortOrder = ProductsGridAdapter.SortOrder.DEFAULT

    companion object {
        private const val PRODUCT_SUBCATEGORY = "product_subcategory"

        /**
         * The subcategory goes in the arguments bundle because onAttach reads it back from there,
         * including when the fragment is recreated.
         */
        fun newInstance(subcategory: ProductSubCategory): ProductSubCategoryFragment {
            val fragment = ProductSubCategoryFragment()
            val args = Bundle()
            args.putParcelable(PRODUCT_SUBCATEGORY, subcategory)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        productCallback = context as? ProductsGridAdapter.ProductCallback
        headerContentCallback = context as? HeaderContentCallback

        // Fails at attach time if the host lacks either interface, so the later !! uses of both
        // callbacks hold.
        if (productCallback == null || headerContentCallback == null) {
            throw ClassCastException("$context must implement all callbacks")
        }

        arguments?.let {
            it.getParcelable<ProductSubCategory>(PRODUCT_SUBCATEGORY)?.let { productSub ->
                productSubcategory = productSub
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_product_subcategory, container,
            false)

        setupUI()

        // setupUI runs first, so productsGridAdapter is initialised before any presenter call
        // reaches onProductsLoaded.
        presenter = ProductSubCategoryPresenter(this, productSubcategory!!)

        return fragmentView
    }

    override val notificationReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Toast.makeText(context, getString(R.string.product_category_updated), Toast.LENGTH_LONG).show()
            // Shows a notice, then asks the presenter to reload for the refreshed catalog.
            presenter.catalogRefreshed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Util.FILTER_PRODUCT_REQUEST && resultCode == Activity.RESULT_OK) {
            // The result carries a SortOrder constant name under SORT_ORDER; a name that is not a
            // constant makes valueOf throw IllegalArgumentException.
            sortOrder = ProductsGridAdapter.SortOrder.valueOf(data!!.getStringExtra("SORT_ORDER")!!)
            productsGridAdapter.sortProducts(sortOrder)
        }
    }

    override fun onStart() {
        super.onStart()

        // Paired with onStop: the header shows the subcategory name while the fragment is started
        // and goes back to the logo once it stops.
        headerContentCallback!!.showSectionHeader(productSubcategory!!.subCategoryName)
    }

    override fun onStop() {
        super.onStop()
        headerContentCallback!!.showLogo()
    }


    override fun onProductsLoaded(products: List<Product>) {
        productsGridAdapter.updateProducts(products)
    }

    override fun showBreadCrumb(categoryName: String, subCategoryName: String) {
        fragmentView.findViewById<TextView>(R.id.fragment_productSubcategory_breadCrumb_category).text = categoryName
        fragmentView.findViewById<TextView>(R.id.fragment_productSubcategory_breadCrumb_subcategory).text = subCategoryName
        fragmentView.findViewById<ConstraintLayout>(R.id.fragment_productSubCategory_breadCrumb_container).visibility = View.VISIBLE
    }

    override fun returnToProductsPage() {
        val productsintent = Intent(context, MainActivity::class.java)
        startActivity(productsintent)
        // Finishing the host after starting MainActivity keeps Back from returning to it.
        activity!!.finish()
    }

    /**
     * Compares screen coordinates from rawX/rawY with getGlobalVisibleRect. For example, a tap
     * outside the category label's rectangle hides the breadcrumb and returns true to consume the
     * touch. A tap inside returns false, so the label's own click listener still receives it.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (fragmentView.findViewById<ConstraintLayout>(R.id.fragment_productSubCategory_breadCrumb_container).visibility == View.VISIBLE) {
            val drawingRect = Rect()
            fragmentView.findViewById<TextView>(R.id.fragment_productSubcategory_breadCrumb_category)
                .getGlobalVisibleRect(drawingRect)
            if (!drawingRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                fragmentView.findViewById<ConstraintLayout>(R.id.fragment_productSubCategory_breadCrumb_container).visibility = View.GONE
                return true
            }
        }
        return false
    }

    private fun setupUI() {
        productsGridAdapter = ProductsGridAdapter(productCallback!!)
        fragmentView.findViewById<RecyclerView>(R.id.fragment_productSubCategory_rvProducts).apply {
            adapter = productsGridAdapter
            isFocusable = false
            // Two columns per row.
            layoutManager = GridLayoutManager(context, 2)
        }

        fragmentView.findViewById<Button>(R.id.fragment_productSubCategory_btnFilterMenu).setOnClickListener {
            val filterIntent = Intent(context, FilterProductsActivity::class.java)
            // Sends the current order so the filter screen can start from it.
            filterIntent.putExtra("SORT_ORDER", sortOrder.name)
            startActivityForResult(filterIntent, Util.FILTER_PRODUCT_REQUEST)
        }

        fragmentView.findViewById<Button>(R.id.fragment_productSubCategory_btnBurgercrumbMenu).setOnClickListener {
            presenter.showBreadCrumbs()
        }

        fragmentView.findViewById<TextView>(R.id.fragment_productSubcategory_breadCrumb_category).setOnClickListener {
            // Pops this fragment off the back stack at once, returning to the previous screen.
            activity!!.supportFragmentManager.popBackStackImmediate()
        }

        // Registers this fragment so the container passes touches to onTouchEvent.
        fragmentView.findViewById<TouchInterceptorLayout>(R.id.fragment_productSubCategory_container).callback = this
    }
}
