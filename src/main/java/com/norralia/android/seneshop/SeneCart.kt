/*
 * Holds the app's shopping session as one shared singleton: cart, distributor, user, addresses,
 * payment cards, balances, locale and device info. Reading a lateinit property before it is
 * assigned throws UninitializedPropertyAccessException, and isCartInit lets callers check the cart
 * first. createUserInfo and updateDeviceInfo both write into deviceInfo, so deviceInfo must be set
 * before either runs.
 */
package com.norralia.android.seneshop

import com.norralia.android.seneshop.database.CatalogDatabase
import com.norralia.android.seneshop.models.DeviceInfo
import com.norralia.android.seneshop.models.Distributor
import com.norralia.android.seneshop.models.ShippingOption
import com.norralia.android.seneshop.models.User
import com.norralia.android.seneshop.models.UserInfo
import com.norralia.android.seneshop.models.shoppingCart.AcceptedBrand
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress
import com.norralia.android.seneshop.models.shoppingCart.ShoppingCart
import com.norralia.android.seneshop.utilities.DateTimeUtil
import java.math.BigDecimal

object SeneCart {

    lateinit var shoppingCart: ShoppingCart
    lateinit var distributor: Distributor
    lateinit var user: User
    lateinit var shippingAddresses: MutableList<ShippingAddress>
    lateinit var paymentCards: List<CreditCartPayment>
    lateinit var acceptedBrands: List<AcceptedBrand>
    lateinit var seneBuckBalance: BigDecimal
    lateinit var seneCashBalance: BigDecimal

    /**
     * Starts at zero rather than lateinit, so it can be read before any amount is entered.
     */
    var seneCashEntered: BigDecimal = BigDecimal.ZERO
    lateinit var selectedAddress: ShippingAddress

    lateinit var shippingOptions: List<ShippingOption>

    lateinit var customerPickupAddress: ShippingAddress

    lateinit var database: CatalogDatabase

    var distId: String = ""

    var currentCountry = "US"
    var currentLanguage = "en"

    var passKey = ""

    lateinit var deviceInfo: DeviceInfo

    var lastCountry = ""
    var lastLat = ""
    var lastLong = ""

    val validatedIds = mutableListOf<Int>()

    var paymentCardTemp: CreditCartPayment? = null

    var promoPosition = 0

    var sameUser: Boolean = false
    var isLoggedIn: Boolean = false
    var firstLoginComplete = false

    fun isSameUser() = sameUser
    fun isFirstLoginComplete() = firstLoginComplete

    // Mailing address first, followed by the saved shipping addresses
    fun getAllShippingAddresses(): List<ShippingAddress>{
        // Builds a new list on each call, so changes to the result do not reach shippingAddresses;
        // user and shippingAddresses must both be initialized.
        return mutableListOf<ShippingAddress>().apply {
            add(user.mailingAddress)
            addAll(shippingAddresses)
        }
    }

    fun createUserInfo() {
        // Reads distributor and the last country and coordinates as they stand now, so set them
        // before calling.
        val userInfo = UserInfo(
            distributor.distId.toString(),
            lastCountry,
            currentLanguage,
            lastLat,
            lastLong)

        deviceInfo.userInfo = userInfo
    }

    // Active duration is cleared when the app comes to the foreground
    fun updateDeviceInfo(isForeground: Boolean){
        val currentTime = DateTimeUtil.getCurrentTimeAsDeviceInfoDateString()

        deviceInfo.activeDuration = if(isForeground) {
            ""
        }
        else {
            // Measures time from the previous lastActive to now, which is the span since the last
            // update.
            DateTimeUtil.getTimeElapsed(currentTime, deviceInfo.lastActive)
        }

        // Runs after the duration is computed, so the next call measures from this moment.
        deviceInfo.lastActive = currentTime
    }

    fun isCartInit(): Boolean {
        // Checks through the property reference, so it never throws the uninitialized-access
        // exception.
        return ::shoppingCart.isInitialized
    }


}
