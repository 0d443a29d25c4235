/*
 * Shows one product's details as a passive screen that a ProductDetailsPresenter drives. onAttach
 * reads the product from the fragment arguments, and onCreateView builds the presenter from that
 * product and the host's callback. Taps, picker results and catalog broadcasts are all passed on
 * to the presenter. The view methods write the strings they receive into the inflated layout or
 * open dialogs. The host context must implement both ProductDetailsCallback and BottomBarCallback;
 * the bottom bar is hidden from onStart until onStop.
 */
package com.norralia.android.seneshop.products.productDetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import coil.Coil
import coil.ImageLoader
import coil.request.LoadRequestBuilder

import com.google.android.material.snackbar.Snackbar
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.baseClasses.BottomBarCallback
import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.baseClasses.NotifiedFragment
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOk
import com.norralia.android.seneshop.utilities.showErrorMessage
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage
import com.norralia.android.seneshop.views.QuantityPickerDialog

class ProductDetailsFragment: NotifiedFragment(), ProductDetailsView,
    QuantityPickerDialog.QuantityPickerListener {

    /**
     * Contract the host context must meet, checked in onAttach. The same instance is passed
     * unchanged to the presenter.
     */
    interface ProductDetailsCallback :
        LoadingView {
        fun onItemNotAvailable()

        fun onItemCountUpdated()
    }

    /**
     * When its broadcast arrives it shows a toast and makes the same catalogRefreshed call as
     * onStart. It depends on presenter already having been assigned in onCreateView.
     */
    override val notificationReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Toast.makeText(context, getString(R.string.product_category_updated), Toast.LENGTH_LONG).show()
            presenter.catalogRefreshed()
        }
    }

    /**
     * Assigned in onCreateView. Every setter below looks up its views through it, so none may run
     * before the view is inflated.
     */
    private lateinit var fragmentView: View
    private lateinit var presenter: ProductDetailsPresenter

    /**
     * Stays null until onAttach finds a Product in the arguments. The product!! in onCreateView
     * depends on that.
     */
    private var product: Product? = null

    /**
     * Both are non-null once onAttach returns, because onAttach throws otherwise. That is what
     * makes the later !! uses hold.
     */
    private var productDetailsCallback: ProductDetailsCallback? = null
    private var bottomBarCallback: BottomBarCallback? = null

    companion object {
        private const val PRODUCT = "product"

        /**
         * The product travels as a Parcelable in the arguments Bundle, so it is read back in
         * onAttach rather than set directly on the field.
         */
        fun newInstance(product: Product): ProductDetailsFragment {
            val fragment = ProductDetailsFragment()

            val bundle = Bundle()
            bundle.putParcelable(PRODUCT, product)

            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        productDetailsCallback = context as? ProductDetailsCallback
        bottomBarCallback = context as? BottomBarCallback

        // Fails early with ClassCastException if the host lacks either interface, instead of
        // failing later on a null callback.
        if (productDetailsCallback == null || bottomBarCallback == null) {
            throw ClassCastException("$context must implement all callbacks")
        }

        // If the arguments or the product are missing, product stays null and onCreateView then
        // throws on product!!.
        arguments?.getParcelable<Product>(PRODUCT)?.let {
            product = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_product_details, container, false)

        // The fragment passes itself as the view, so the presenter's output comes back through the
        // override methods below.
        presenter = ProductDetailsPresenter(this, product!!, productDetailsCallback!!)

        // Runs after the presenter exists, so every listener it installs has a presenter to call.
        setupUI()

        return fragmentView
    }

    // MARK: - LifeCycle
    override fun onStart() {
        super.onStart()
        // Paired with onStop. The bar stays hidden only while this screen is started, and each
        // start asks the presenter to refresh.
        bottomBarCallback!!.hideBottomBar()
        presenter.catalogRefreshed()
    }

    override fun onStop() {
        super.onStop()
        bottomBarCallback!!.showBottomBar()
    }

    // MARK: - View setters
    override fun setProductName(productName: String) {
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_txtProductName).text = productName
    }

    override fun setDisplayPrice(displayPrice: String) {
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_txtUnitPrice).text = displayPrice
    }

    override fun setPv(pv: String) {
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_txtPV).text = pv
    }

    override fun setSku(sku: String) {
        // A fixed label is prepended, so a sku of "A12" shows as "SKU: A12".
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_txtSKU).text = "SKU: $sku"
    }

    override fun setDetails(details: String) {
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_details_txtContent).text = details
    }

    override fun setIngredients(ingredients: String) {
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_ingredients_txtContent).text = ingredients
    }

    /**
     * Starts an asynchronous Coil load into the image view, passing the URL as given, including
     * null. The not-available drawable is shown as the placeholder.
     */
    override fun setProductImage(imageUrl: String?) {
        val imageView = fragmentView.findViewById<ImageView>(R.id.fragment_product_details_imgProductImage)
        val loader: ImageLoader = Coil.loader()
        val builder = LoadRequestBuilder(imageView.context, loader.defaults).data(imageUrl)
        builder.target(imageView)
        builder.placeholder(R.drawable.image_not_available)
        loader.load(builder.build())
    }

    override fun setQuantity(quantity: String) {
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_quantityAmount).text = quantity
    }

    /**
     * An expanded section shows the down arrow and a collapsed one the up arrow. Which one applies
     * is decided by the presenter, not toggled here.
     */
    override fun expandDetails() {
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_details_txtContent).visibility = View.VISIBLE
        fragmentView.findViewById<ImageView>(R.id.fragment_product_details_details_imgViewCollapsibleArrow)
                .setImageResource(R.drawable.ico_arrow_down)
    }

    override fun collapseDetails() {
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_details_txtContent).visibility = View.GONE
        fragmentView.findViewById<ImageView>(R.id.fragment_product_details_details_imgViewCollapsibleArrow)
                .setImageResource(R.drawable.ico_arrow_up)
    }

    override fun expandIngredients() {
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_ingredients_txtContent).visibility = View.VISIBLE
        fragmentView.findViewById<ImageView>(R.id.fragment_product_details_ingredients_imgViewCollapsibleArrow)
                .setImageResource(R.drawable.ico_arrow_down)
    }

    override fun collapseIngredients() {
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_ingredients_txtContent).visibility = View.GONE
        fragmentView.findViewById<ImageView>(R.id.fragment_product_details_ingredients_imgViewCollapsibleArrow)
                .setImageResource(R.drawable.ico_arrow_up)
    }

    override fun showDiscountLevel(discountLevel: String) {
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_txtYourDiscountLevel).visibility = View.VISIBLE
        // Makes the hidden label visible, then appends the level and a percent sign, so "15" reads
        // as the localized prefix followed by " 15%".
        fragmentView.findViewById<TextView>(R.id.fragment_product_details_txtYourDiscountLevel).text = getString(R.string.your_discount_level) + " $discountLevel%"
    }

    override fun showSuccessDialog() {
        // requireView throws if the fragment has no view when this is called.
        Snackbar.make(requireView(), R.string.product_successfully_added_to_cart, Snackbar.LENGTH_SHORT)
                .show()
    }

    override fun showOutOfStockMessage() {
        // context!! throws if the fragment is detached when the presenter reports this.
        Util.showErrorMessage(context!!, getString(R.string.product_not_available))
    }

    override fun showQuantityLimitExceededMessage(quantityLimit: String) {
        // The "%LIMIT%" token in the message is replaced by the quantity limit, so "10" makes the
        // text name a limit of 10.
        Util.showDialogOk(context!!,
                getString(R.string.quantity_limit_exceeded),
                getString(R.string.you_have_exceeded).replace("%LIMIT%", quantityLimit))
        {/*Do Nothing*/}
    }

    /**
     * The removed items come after a blank line below the localized heading, exactly as given.
     */
    override fun showItemRemovedDialog(itemsRemoved: String) {
        Util.showDialogOk(context!!,
                getString(R.string.cart_items_removed_or_quantity_changed),
                getString(R.string.following_items_have_been_removed) + "\n\n" + itemsRemoved)
        {/*Do Nothing*/}
    }

    override fun showNetworkErrorMessage(error: Throwable) {
        Util.showNetworkErrorMessage(context!!, error)
    }

    // MARK: - QuantityPickerDialog callback
    override fun onQuantitySelected(quantity: Int) {
        // The picker opened in setupUI reports back here because this fragment is its listener.
        presenter.onQuantitySelected(quantity)
    }

    // MARK: - Private functions
    private fun setupUI() {
        // Header taps only notify the presenter. Visibility changes happen only when it calls the
        // expand or collapse methods.
        fragmentView.findViewById<ConstraintLayout>(R.id.fragment_product_details_details_clickableArea)
                .setOnClickListener { presenter.onDetailAreaClicked() }
        fragmentView.findViewById<ConstraintLayout>(R.id.fragment_product_details_ingredients_clickableArea)
                .setOnClickListener { presenter.onIngredientAreaClicked() }

        fragmentView.findViewById<Button>(R.id.fragment_product_details_btnAddToCart)
                .setOnClickListener { presenter.onAddItemToCartClicked() }

        fragmentView.findViewById<LinearLayout>(R.id.fragment_product_details_quantityContainer)
                .setOnClickListener {
                    // A new picker is created on each tap with this fragment as listener. It is
                    // shown through fragmentManager!!, which throws if the fragment is not
                    // attached.
                    val dialog = QuantityPickerDialog()
                    dialog.setListener(this)
                    dialog.show(fragmentManager!!, "QuantityPickerDialog")
                }
    }
}
