/*
 * Hosts the main screen, where a bottom navigation bar swaps fragments in one container and
 * fragment callbacks route promo, category, subcategory and product selections to the navigation
 * extension functions. A MainPresenter is created in onCreate, and onResume asks it to refresh the
 * cart count and notification state. A local broadcast receiver, live only between onStart and
 * onStop, reacts to "NOTIFICATIONS_UPDATED" by toasting and refreshing notifications. When
 * launched with a PRODUCT extra, it opens that product's details directly and closes the whole
 * activity on back press.
 */
package com.norralia.android.seneshop.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.baseClasses.BottomBarCallback
import com.norralia.android.seneshop.baseClasses.HeaderContentCallback
import com.norralia.android.seneshop.login.LoginActivity
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.ProductCategory
import com.norralia.android.seneshop.models.database.ProductSubCategory
import com.norralia.android.seneshop.notificationProducts.NotificationProductsFragment
import com.norralia.android.seneshop.products.ProductsFragment
import com.norralia.android.seneshop.products.ProductsGridAdapter
import com.norralia.android.seneshop.products.productCategory.ProductCategoryAdapter
import com.norralia.android.seneshop.products.productDetails.ProductDetailsFragment
import com.norralia.android.seneshop.products.productSubCategory.ProductSubCategoryAdapter
import com.norralia.android.seneshop.products.promo.PromoFragment
import com.norralia.android.seneshop.utilities.SharedPreferencesUtil
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showErrorMessage
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), MainView, PromoFragment.PromoCallback, ProductsGridAdapter.ProductCallback, ProductCategoryAdapter.ProductCategoryCallback, ProductSubCategoryAdapter.ProductSubCategoryCallback, ProductDetailsFragment.ProductDetailsCallback, NotificationProductsFragment.NotificationsViewedCallback, BottomBarCallback, HeaderContentCallback{

    // The two tab tags are given to fragment transactions so findFragmentByTag can find those
    // fragments later for refreshing; PRODUCT is the intent extra key for a product to open on
    // launch.
    companion object {
        const val PRODUCTS_TAB = "products_tab"
        const val NOTIFICATIONS_TAB = "notifications_tab"

        const val PRODUCT = "product"
    }

    private lateinit var broadcastManager: LocalBroadcastManager
    private lateinit var presenter: MainPresenter
    // True only when the activity was started with a PRODUCT extra; onBackPressed then finishes
    // the activity instead of leaving the user on the products tab.
    private var isViaIntent = false

    // Only receives while registered, that is between onStart and onStop.
    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Toast.makeText(context, getString(R.string.notification_products_updated), Toast.LENGTH_LONG)
                .show()
            onNotificationsUpdated()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Runs before the presenter exists; it shows the products tab and wires the listeners,
        // none of which touch the presenter right away.
        setupActivity()
        broadcastManager = LocalBroadcastManager.getInstance(this)

        SharedPreferencesUtil.retrieveLastLocation(this)

        presenter = MainPresenter(this)

        if(intent.hasExtra(PRODUCT)) {
            isViaIntent = true
            // The !! throws if the extra exists but getParcelableExtra returns null for it.
            onProductSelected(intent.getParcelableExtra(PRODUCT)!!)
        }
    }

    override fun onStart() {
        super.onStart()
        // The action string must match the one the sender broadcasts, or onReceive never fires.
        broadcastManager.registerReceiver(
            notificationReceiver, IntentFilter("NOTIFICATIONS_UPDATED")
        )
    }

    override fun onResume() {
        super.onResume()
        // Broadcasts sent while the activity was stopped are missed because the receiver is
        // unregistered, so this call catches up each time the activity comes back to the
        // foreground.
        presenter.cartCountUpdated()
        onNotificationsUpdated()
    }

    override fun onStop() {
        super.onStop()
        broadcastManager.unregisterReceiver(notificationReceiver)
    }

    override fun onBackPressed() {
        // For a launch via intent, the back stack holds just the details entry: super pops it,
        // then finish closes the activity.
        super.onBackPressed()
        if(isViaIntent) finish()
    }

    override fun setBagCounter(counter: String) {
        activity_main_titleBar_shoppingBagBadge.text = counter
    }

    override fun showCartBadge() {
        activity_main_titleBar_shoppingBagBadge.visibility = VISIBLE
    }

    override fun hideCartBadge() {
        activity_main_titleBar_shoppingBagBadge.visibility = GONE
    }

    override fun showNotificationBadge(productCount: Int) {
        // getOrCreateBadge creates the badge on first use; hideNotificationBadge removes it again.
        activity_main_tabbarViewBottomNav.getOrCreateBadge(R.id.tabBar_notifications).number = productCount
    }

    override fun logoutOnError(error: Throwable) {
        val intent = Intent(this, LoginActivity::class.java)
        // Throwable is Serializable, so the error travels as a serializable extra under
        // "app_error_message".
        intent.putExtra("app_error_message", error)
        // Clearing the task stops the user from navigating back into the main screen after being
        // sent to login.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    override fun showToastMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun finishedSetup() {
        // The lookup relies on productsTabSelected having used the PRODUCTS_TAB tag; a hidden or
        // absent products fragment is left alone.
        val frag = supportFragmentManager.findFragmentByTag(PRODUCTS_TAB)
        if( frag != null && frag.isVisible){
            (frag as ProductsFragment).refreshUI()
        }
    }

    override fun showSpinner() {
        loading_spinner_container.visibility = VISIBLE
        // FLAG_NOT_TOUCHABLE blocks touch on the whole window while the spinner shows; hideSpinner
        // must clear it or the screen stays unresponsive.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun hideSpinner() {
        loading_spinner_container.visibility = GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    //PromoCallback
    override fun onPromoSelected(product: Product) {
        toProductDetails(product)
    }

    //ProductCategoryCallback
    override fun onCategorySelected(category: ProductCategory) {
        toProductCategory(category)
    }

    //ProductSubCategoryCallback
    override fun onSubCategorySelected(subCategory: ProductSubCategory) {
        toProductSubCategory(subCategory)
    }

    //ProductCallback
    override fun onProductSelected(product: Product) {
        toProductDetails(product)
    }

    //ProductDetailsCallback
    override fun onItemCountUpdated(){
        presenter.cartCountUpdated()
    }

    override fun onItemNotAvailable() {
        // Handler() binds to the calling thread's looper; posting defers the pop until the
        // caller's current work finishes, then shows the error over the previous screen.
        val mainHandler = Handler()
        mainHandler.post {
            supportFragmentManager.popBackStackImmediate()
            Util.showErrorMessage(this, getString(R.string.product_no_longer_available))
        }
    }

    //NotificationsViewedCallback
    override fun updateNotificationCounter(count: Int) {
        // Delegates to showNotificationBadge, so a count from the notifications fragment lands on
        // the same bottom-bar badge.
        showNotificationBadge(count)
    }

    //BottomBarCallback

    override fun hideNotificationBadge() {
        activity_main_tabbarViewBottomNav.removeBadge(R.id.tabBar_notifications)
    }

    override fun hideBottomBar() {
        activity_main_tabbarViewBottomNav.visibility = GONE
    }

    override fun showBottomBar() {
        activity_main_tabbarViewBottomNav.visibility = VISIBLE
    }

    //------------------------------------------------------------------------------------------------------------------------

    private fun onNotificationsUpdated() {
        presenter.onNotificationsUpdated()
        val frag = supportFragmentManager.findFragmentByTag(NOTIFICATIONS_TAB)
        if( frag != null && frag.isVisible){
            (frag as NotificationProductsFragment).refreshUI()
        }
    }

    private fun setupActivity() {
        // The initial tab is committed without a back stack entry, so it is the base screen.
        productsTabSelected()

        // Returning true marks the tapped item as selected; false for an unknown id leaves the
        // selection unchanged.
        activity_main_tabbarViewBottomNav.setOnNavigationItemSelectedListener { item ->
            when(item.itemId) {
                R.id.tabBar_inventory -> {
                    productsTabSelected()
                    true
                }
                R.id.tabBar_account -> {
                    accountTabSelected()
                    true
                }
                R.id.tabBar_notifications -> {
                    notificationsSelected()
                    true
                }
                else -> {false}
            }
        }

        // With a reselect listener set, tapping the current tab no longer triggers the selected
        // listener, so the fragment is not rebuilt.
        activity_main_tabbarViewBottomNav.setOnNavigationItemReselectedListener { item ->
            when(item.itemId) {
                else -> {}
            }
        }

        activity_main_titleBar_searchButton.setOnClickListener {
            toProductSearch()
        }
        activity_main_titleBar_shoppingBag.setOnClickListener {
            toShoppingBag()
        }

        // The token arrives asynchronously; on failure it is logged with the exception and the
        // callback returns, on success it is printed to standard output.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("RegIntentService", "Fetching FCM registration token failed", task.exception)
                return@OnCompleteListener
            }
            // Get new FCM registration token
            val deviceToken = task.result
            System.out.print("--> deviceToken: $deviceToken")
            println()
        })
    }

    //HeaderContentCallback

    override fun showLogo() {
        // showLogo and showSectionHeader each leave exactly one of the logo and the section name
        // visible in the title bar.
        activity_main_titleBar_logoImage.visibility = VISIBLE
        activity_main_titleBar_sectionName.visibility = GONE
    }

    override fun showSectionHeader(name: String) {
        activity_main_titleBar_logoImage.visibility = GONE
        activity_main_titleBar_sectionName.visibility = VISIBLE
        // The title text is only set here; showLogo hides it without clearing it.
        activity_main_titleBar_sectionName.text = name
    }
}
