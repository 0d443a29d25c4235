/*
 * Reports device state to an analytics server as the app moves between foreground and background,
 * and refreshes the catalog when it returns. The first start only sends device info. Later starts,
 * once the first login is complete, get a pass key and check the app version on IO. The result
 * goes to AppUpdateCallback or triggers another device-info send, and then a catalog fetch starts
 * if the user is logged in. FetchCatalogInteractor reports back through onCatalogRetrieved, which
 * syncs cart quantity limits and clears the shared isFetchingCatalog flag.
 */
package com.norralia.android.seneshop

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.norralia.android.seneshop.interactor.FetchCatalogInteractor
import com.norralia.android.seneshop.interactor.responder.FetchCatalogResponder
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.network.AnalyticsClient
import com.norralia.android.seneshop.network.responseBody.CheckApiVersionBody
import com.norralia.android.seneshop.network.responseBody.DeviceInfoBody
import com.norralia.android.seneshop.network.responseBody.PassKeyBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppLifecycleObserver(private val appUpdateCallback: AppUpdateCallback,
                           private val updateCatalogCallback: UpdateCatalogCallback) : LifecycleObserver, FetchCatalogResponder {
    val TAG: String = AppLifecycleObserver::class.java.simpleName

    /**
     * Only the first ON_START skips the pass key and version check and just sends device info.
     */
    private var isFirstLaunch = true
    /**
     * Set before a fetch starts and cleared in onCatalogRetrieved, so foreground events during a
     * fetch don't start a second one.
     */
    private var isFetchingCatalog = false

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        if (this.isFirstLaunch) {
            this.sendDeviceInfo(true)
            this.isFirstLaunch = false
        } else if(SeneCart.isFirstLoginComplete()) {
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    // The pass key is stored in SeneCart before the version check, so later
                    // sendDeviceInfo calls post with it.
                    val response = withContext(Dispatchers.IO) {
                        // Get Pass Key
                        val passKeyBody = PassKeyBody()
                        val passKeyResponse = AnalyticsClient.analyticsApi.getPassKey(passKeyBody)
                        SeneCart.passKey = passKeyResponse.passKey

                        // Check App Version
                        AnalyticsClient.analyticsApi
                            .checkApiVersion(CheckApiVersionBody(passKeyResponse.passKey, "2.9.0"))
                    }

                    // Debug builds ignore the version result. Otherwise a required update wins
                    // over an available one: both flags true calls only updateRequired. Device
                    // info is sent only when no update is flagged.
                    if (Util.isDebug()) {
                        this@AppLifecycleObserver.sendDeviceInfo(true)
                    } else if (response.updateRequired) {
                        this@AppLifecycleObserver.appUpdateCallback.updateRequired()
                    } else if (response.updateAvailable) {
                        this@AppLifecycleObserver.appUpdateCallback.updateAvailable()
                    } else { // No Update
                        this@AppLifecycleObserver.sendDeviceInfo(true)
                    }

                    // This runs after any of the branches above, but only for a logged-in user.
                    if (SeneCart.isLoggedIn && !this@AppLifecycleObserver.isFetchingCatalog) {
                        this@AppLifecycleObserver.isFetchingCatalog = true

                        updateCatalogCallback.updateStarted()
                        val interactor = FetchCatalogInteractor(this@AppLifecycleObserver)
                        interactor.fetchCatalog()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "[checkLoginIsValid] onError error=${e.localizedMessage}")
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        this.sendDeviceInfo(false)
    }

    /**
     * GlobalScope.launch has no dispatcher here, so updateFinished and the flag reset run after
     * the loop on a Dispatchers.Default thread, not the main thread.
     */
    override fun onCatalogRetrieved() {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                // Copies each cart product's quantity limit from the database row with the same
                // item number.
                for (cartProduct in SeneCart.shoppingCart.products) {
                    // A cart product missing from the database is skipped.
                    val product = SeneCart.database.productDao().getProductByItemNumber(cartProduct.itemNumber) ?: continue
                    if (product.quantityLimit != cartProduct.quantityLimit) { cartProduct.quantityLimit = product.quantityLimit }
                }
            }
            updateCatalogCallback.updateFinished()
            isFetchingCatalog = false
        }
    }

    /**
     * Does nothing until device info has userInfo. SeneCart.updateDeviceInfo runs before the post,
     * and a failed post is only logged.
     */
    private fun sendDeviceInfo(isForeground: Boolean) {
        val deviceInfo = SeneCart.deviceInfo
        if (deviceInfo.userInfo == null) { return }
        SeneCart.updateDeviceInfo(isForeground)

        GlobalScope.launch(Dispatchers.IO) {
            try {
                //submit device info to analytics server
                val deviceInfoBody = DeviceInfoBody(SeneCart.passKey, deviceInfo)
                AnalyticsClient.analyticsApi.sendDeviceInfo(deviceInfoBody)
            } catch (e: Exception) {
                Log.e(TAG, "[sendDeviceInfo] onError error=${e.localizedMessage}")
            }
        }
    }

    interface AppUpdateCallback {
        fun updateRequired()
        fun updateAvailable()
    }

    interface UpdateCatalogCallback {
        fun updateStarted()
        fun updateFinished()
    }
}
