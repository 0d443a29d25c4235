/*
 * Drives the main screen's startup sequence and keeps its cart and notification badges current.
 * The presenter passes itself to each interactor as the responder, and each callback launches the
 * next step on the main dispatcher: session, cart, catalog, notifications, analytics, then
 * onDeviceInfoSent finishes setup. A failed cart, catalog or notifications step shows a toast and
 * calls the next callback itself, so setup still reaches the end. Only a failure in the first step
 * logs the user out. Login and first-login state live in SeneCart and are read and written here.
 */
package com.norralia.android.seneshop.main

import android.util.Log
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.AnalyticsInteractor
import com.norralia.android.seneshop.interactor.FetchCartInteractor
import com.norralia.android.seneshop.interactor.FetchCatalogInteractor
import com.norralia.android.seneshop.interactor.NotificationsInteractor
import com.norralia.android.seneshop.interactor.UserSessionInteractor
import com.norralia.android.seneshop.interactor.responder.AnalyticsResponder
import com.norralia.android.seneshop.interactor.responder.FetchCartResponder
import com.norralia.android.seneshop.interactor.responder.FetchCatalogResponder
import com.norralia.android.seneshop.interactor.responder.NotificationsResponder
import com.norralia.android.seneshop.interactor.responder.UserSessionResponder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainPresenter(
    private val view: MainView
) : UserSessionResponder, FetchCartResponder, FetchCatalogResponder, NotificationsResponder, AnalyticsResponder {

    private val TAG = javaClass.simpleName

    /**
     * These are declared before the init block so the interactors already exist when it runs,
     * since Kotlin runs property initializers and init blocks in source order.
     */
    private val userSessionInteractor = UserSessionInteractor(this)
    private val fetchCartInteractor = FetchCartInteractor(this)
    private val fetchCatalogInteractor = FetchCatalogInteractor(this)
    private val notificationsInteractor = NotificationsInteractor(this)
    private val analyticsInteractor = AnalyticsInteractor(this)

    init {
        view.showSpinner()

        // Setup chain: session -> cart -> catalog -> notifications -> analytics -> onDeviceInfoSent
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // An existing login skips the whole chain and goes straight to finishing setup, so
                // no cart, catalog or notification fetch starts here.
                if (SeneCart.isLoggedIn) {
                    onDeviceInfoSent()
                } else {
                    userSessionInteractor.createUserSession()
                    // The flag is set only after createUserSession returns without throwing. A
                    // throw leaves it false and takes the logout path below.
                    SeneCart.isLoggedIn = true
                }
            } catch (e: Exception) {
                Log.e(TAG, "[createUserSession] onError error=${e.localizedMessage}")
                logoutOnError(e)
            }
        }
    }

    override fun onSessionCreated() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                fetchCartInteractor.fetchCart()
            } catch (e: Exception) {
                Log.e(TAG, "[fetchCart] onError error=${e.localizedMessage}")
                view.showToastMessage("Unable to pull shopping cart data")
                // The chain continues as if the cart had loaded, so a cart failure never blocks
                // setup. The catalog and notifications steps below follow the same pattern.
                onCartFetched()
            }
        }
    }

    override fun onCartFetched() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                fetchCatalogInteractor.fetchCatalog()
            } catch (e: Exception) {
                Log.e(TAG, "[fetchCatalog] onError error=${e.localizedMessage}")
                view.showToastMessage("Unable to pull product catalog")
                onCatalogRetrieved()
            }
        }
    }

    override fun onCatalogRetrieved() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                notificationsInteractor.getPushProducts()
            } catch (e: Exception) {
                Log.e(TAG, "[getPushProducts] onError error=${e.localizedMessage}")
                view.showToastMessage("Unable to pull notifications data")
                onNotificationsRetrieved()
            }
        }
    }

    override fun onNotificationsRetrieved() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Both DAO counts are read on the IO dispatcher and summed. For example, 2 unseen
                // new products and 3 unseen back-in-stock ones give a badge of 5.
                val counter = withContext(Dispatchers.IO) {
                    SeneCart.database.newProductInStockDao().getNotViewedCount() +
                            SeneCart.database.backInStockProductDao().getNotViewedCount()
                }
                // Shown only when positive. A zero count hides a badge that is already showing.
                if (counter > 0) {
                    view.showNotificationBadge(counter)
                } else {
                    view.hideNotificationBadge()
                }
                // A throw here, or from the count read above, skips analytics and finishes setup
                // through onDeviceInfoSent, with no toast.
                analyticsInteractor.sendAnalytics()
            } catch (e: Exception) {
                Log.e(TAG, "[sendAnalytics] onError error=${e.localizedMessage}")
                onDeviceInfoSent()
            }
        }
    }

    override fun onDeviceInfoSent() {
        // The cart badge is refreshed before the spinner hides, and first login is marked complete
        // only after the view is told setup finished.
        cartCountUpdated()

        view.hideSpinner()
        view.finishedSetup()
        SeneCart.firstLoginComplete = true
    }

    fun cartCountUpdated() {
        // An uninitialised cart still shows the badge, with an empty label. An initialised cart
        // with 0 items hides it, and one with 4 items shows "4".
        if (!SeneCart.isCartInit()) {
            view.setBagCounter("")
            view.showCartBadge()
        } else {
            val cartCount = SeneCart.shoppingCart.cartCount
            if (cartCount > 0) {
                view.setBagCounter(cartCount.toString())
                view.showCartBadge()
            } else {
                view.hideCartBadge()
            }
        }
    }

    fun onNotificationsUpdated() {
        // This repeats the badge update from onNotificationsRetrieved, but without a try block and
        // without continuing the setup chain.
        GlobalScope.launch(Dispatchers.Main) {
            val counter = withContext(Dispatchers.IO) {
                SeneCart.database.newProductInStockDao().getNotViewedCount() +
                        SeneCart.database.backInStockProductDao().getNotViewedCount()
            }
            if (counter > 0) {
                view.showNotificationBadge(counter)
            } else {
                view.hideNotificationBadge()
            }
        }
    }

    private fun logoutOnError(error: Throwable) {
        // The database is cleared on a plain background thread, and the error is then handed to
        // the view from that same thread.
        Thread {
            SeneCart.database.clearDatabase()

            view.logoutOnError(error)
        }.start()
    }
}
