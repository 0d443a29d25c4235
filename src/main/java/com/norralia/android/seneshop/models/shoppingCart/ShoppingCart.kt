/*
 * A Gson-serialized shopping cart model that carries pricing totals, order flags, address,
 * payments and the product list, together with helpers that change that state in place. Products
 * are found by id with linear scans, and adding a product merges quantities when its id is already
 * present. Promotion selection reads optional promotions from the cart held in
 * SeneCart.shoppingCart, not necessarily this instance, and then updates this cart's promotion
 * entries and the options' selected flags. The product list, card payment list and several var
 * fields are shared mutable state.
 */
package com.norralia.android.seneshop.models.shoppingCart

import com.google.gson.annotations.SerializedName
import com.norralia.android.seneshop.SeneCart
import java.math.BigDecimal

/**
 * Most properties have defaults so a deserialized cart can omit them, but distributorId,
 * pickupLocationId, the distributor strings, ipAddress, the shipping option strings, the order
 * dates, shippingAddress, products and distributorCountry must always be supplied.
 */
data class ShoppingCart(
    val agreementsId: MutableList<Int> = ArrayList(),
    val discount0OrderTotal: Boolean = false,
    val discount50Percent: Boolean = false,
    val isDemoDropShip: Boolean = false,
    val pricingUpdated: Boolean = false,
    var signatureRequired: Boolean = false,
    @SerializedName("ship_BusinessName")
    val shipBusinessName: String? = null,
    val skipShipping: Boolean = false,
    val hasFreeShipping: Boolean = false,
    val renewalMessageShown: Boolean = false,
    val adjustedSeneBucksApplied : BigDecimal = BigDecimal.ZERO,
    val discountLevel : BigDecimal = BigDecimal.ZERO,
    val feesAndServicesSubtotal: BigDecimal = BigDecimal.ZERO,
    val handling : BigDecimal = BigDecimal.ZERO,
    val miscDiscount : BigDecimal = BigDecimal.ZERO,
    val orderTotal : BigDecimal = BigDecimal.ZERO,
    val productDiscountValue : BigDecimal = BigDecimal.ZERO,
    val promoItemsSubtotal : BigDecimal = BigDecimal.ZERO,
    val promotionDiscount : BigDecimal = BigDecimal.ZERO,
    val remainingBalance : BigDecimal = BigDecimal.ZERO,
    val retailOrderTotal : BigDecimal = BigDecimal.ZERO,
    val seneBucksPvDeduction : BigDecimal = BigDecimal.ZERO,
    var seneBucksApplied : BigDecimal = BigDecimal.ZERO,
    val maxSeneBucksAllowed : BigDecimal = BigDecimal.ZERO,
    val seneCardApplied : BigDecimal = BigDecimal.ZERO,
    var seneCashApplied : BigDecimal = BigDecimal.ZERO,
    val shippingFlatRate : BigDecimal = BigDecimal.ZERO,
    val suppliesTestersSubtotal : BigDecimal = BigDecimal.ZERO,
    val subTotal : BigDecimal = BigDecimal.ZERO,
    val adjustedSubTotal : BigDecimal = BigDecimal.ZERO,
    val totalPv : BigDecimal = BigDecimal.ZERO,
    val totalShipping : BigDecimal = BigDecimal.ZERO,
    val totalDiscount : BigDecimal = BigDecimal.ZERO,
    val externalOrderId : Int? = null,
    val distributorId: Int,
    var shippingOptionId: Int =  1,
    val pickupLocationId: Int?,
    val businessNumber: String?,
    val distributorEmail: String?,
    val distributorFullName: String?,
    val modifiedByName: String?,
    val ipAddress: String,
    val orderId: String? = null,
    val orderStatusDescription : String? = null,
    var shippingOptionName: String?,
    var shippingOptionDescription: String?,
    val orderDate: String?,
    val displayOrderDate: String?,
    val orderDateOverride: DateTimeInfoModel? = null,
    var shippingAddress: ShippingAddress,
    val payPalPayment: PayPalPayment? = null,
    val paymentRequestDistributor: Any? = null,
    val taxes: Taxes = Taxes(),
    val optionalPromotions: List<OptionalPromotion>? = null,
    val trackingInfoViewModels: List<TrackingInfo>? = null,
    val currencyCode: String? = null,
    val creditCardPayments: MutableList<CreditCartPayment> = ArrayList(),
    val products: MutableList<ValidationCartProduct>,
    val adjustedProducts : List<ValidationCartProduct> = ArrayList(),
    val promotions : List<ValidationCartProduct> = ArrayList(),
    val orderPromotions : List<OrderPromotion> = ArrayList(),
    val isGreenLightOrder: Boolean = false,
    val isInternalOrder : Boolean = false,
    val employeeId : Int = -1,
    val isEmployeeOrder : Boolean = false,
    val orderStatus : Int = 0,
    val orderType : Int = 1,
    val monthToDatePv: BigDecimal = BigDecimal.ZERO,
    val pvToNextDiscount: BigDecimal = BigDecimal.ZERO,
    val errorCode: String? = null,
    val orderEngine: String = "SeneShopAndroid",
    val orderEngineId: Int = 0,
    val paymentsTotal: BigDecimal = BigDecimal.ZERO,
    val approvedPaymentsTotal: BigDecimal = BigDecimal.ZERO,
    val languageCode: String = "en",
    val distributorCountry: String,
    val promotionLabel: String = ""

) {
    // Builds a new local cart from a distributor id, country, products and mailing address;
    // ipAddress is the IPv6 loopback "::1", shippingOptionId is 1, and every other field takes its
    // nullable or zero value.
    constructor(distId: Int, currentCountry: String, products: MutableList<ValidationCartProduct>, mailingAddress: ShippingAddress) : this(
        distributorId = distId,
        shippingOptionName = null,
        shippingOptionDescription = null,
        orderDate = null,
        displayOrderDate = null,
        shippingAddress = mailingAddress,
        totalShipping = BigDecimal.ZERO,
        totalDiscount = BigDecimal.ZERO,
        externalOrderId = null,
        pickupLocationId = null,
        businessNumber = null,
        distributorEmail = null,
        distributorFullName = null,
        modifiedByName = null,
        ipAddress = "::1",
        orderId = null,
        payPalPayment = null,
        paymentRequestDistributor = null,
        products = products,
        currencyCode = null,
        shippingOptionId = 1,
        distributorCountry = currentCountry
    )

    // Counts units rather than distinct lines, recomputed on every read: products with quantities
    // 2 and 3 give 5, and an empty list gives 0.
    val cartCount: Int get() {
        var count = 0
        for (product in products) {
            count += product.quantity
        }
        return count
    }

    // An unknown id changes nothing, and a quantity of zero leaves the product in the list.
    fun setProductCount(productId: Int, quantity: Int) {
        val product = getProductById(productId)
        product?.let {
            it.quantity = quantity
        }
    }

    // Returns the first product whose id matches, or null when none does.
    fun getProductById(productId: Int): ValidationCartProduct? {
        for (product in products) {
            if (product.id == productId) {
                return product
            }
        }
        return null
    }

    // A repeated id adds quantities to the existing entry, so id 7 at 2 plus a new id 7 at 3 gives
    // one entry at 5 and the passed object is not stored. A new id stores the passed instance
    // itself.
    fun addItemToCart(newProduct: ValidationCartProduct) {
        for (product in products) {
            if (product.id == newProduct.id) {
                product.quantity += newProduct.quantity
                return
            }
        }
        products.add(newProduct)
    }

    // Clears the list first, so the cart holds exactly one card payment afterwards.
    fun setPaymentCard(payment: CreditCartPayment) {
        creditCardPayments.clear()
        creditCardPayments.add(payment)
    }

    // Always returns a new list, empty when optionalPromotions is null or no option has this
    // parent id.
    fun getOptionalPromotions(promotionId: Int): List<OptionalPromotion> {
        val promotions = ArrayList<OptionalPromotion>()
        optionalPromotions ?: return promotions
        for (promotion in optionalPromotions) {
            if (promotion.parentPromotionId == promotionId) {
                promotions.add(promotion)
            }
        }
        return promotions
    }

    // promoId is matched against an option's productId, while promotionID selects options by
    // parent promotion id. Selection works like a radio group: with options for products 10 and 11
    // and promoId 11, the option for 11 becomes selected and the one for 10 is cleared. Entries in
    // this cart's promotions whose promotionId equals the chosen option's parent are updated from
    // it. The result is true if any option matched, and false when none did or no options exist.
    fun updateCartPromo(
        promoId: Int,
        promotionID: Int
    ): Boolean {
        var promoUpdate = false
        val promotionOptions = SeneCart.shoppingCart.getOptionalPromotions(promotionID)
        for (promoOpt in promotionOptions) {
            if (promoOpt.productId == promoId) {
                for (cartPromo in promotions) {
                    if (promoOpt.parentPromotionId == cartPromo.promotionId) {
                        cartPromo.update(promoOpt)
                    }
                }
                promoUpdate = true
                promoOpt.selected = true
            } else {
                promoOpt.selected = false
            }
        }
        return promoUpdate
    }

    // Returns true as soon as any product is flagged as a renewal fee; an empty product list gives
    // false.
    fun containsRenewalFee(): Boolean {
        for (product in products) {
            if (product.isRenewalFee) return true
        }
        return false
    }


}
