/*
 * Represents one validated cart line with price, tax, stock and promotion data. The Product
 * constructor seeds it with zeroed weight and totals, and update swaps a promo line's identity and
 * quantity for a chosen OptionalPromotion and selects it.
 */
package com.norralia.android.seneshop.models.shoppingCart

import android.util.Log
import com.norralia.android.seneshop.models.database.Product
import java.math.BigDecimal

data class ValidationCartProduct (

	val isAvailableForCustomer: Boolean,
	val pv: BigDecimal,
	val unitPrice: BigDecimal,
	val weightOz: BigDecimal,
	val brandId: Int,
	var id: Int,
	val productTypeId: Int,
	val chargeTax: Boolean,
	var quantity: Int,
	val categoryName: String?,
	var description: String?,
	var itemNumber: String,
	val parentKitId: Int?,
	val productName: String,
	val category: Int,
	val itemType: Int,
	var isOutOfStock: Boolean,
	val outOfStockComments: String?,
	val taxes: CartProductTax?,
	val totalPrice: BigDecimal,
	val totalPv: BigDecimal,
	val imageUrl: String,
	val promotionId: Int,
	val promotionItemType: Int,
	var quantityLimit: Int,
	val eventPickupOnly: Boolean,
	var selected: Boolean

) {

	/**
	 * Builds an unvalidated line: weight and totals are zero, tax is null, and the availability,
	 * stock, tax and selection flags start false.
	 */
	constructor(product: Product, quantity: Int) : this(
		false,
		product.displayPv(),
		product.displayPrice(),
		BigDecimal.ZERO,
		product.brandId,
		product.id,
		product.productTypeId,
		false,
		quantity,
		null,
		null,
		product.itemNumber,
		null,
		product.productName,
		product.categoryId,
		product.itemTypeId,
		false,
		"",
		null,
		BigDecimal.ZERO,
		BigDecimal.ZERO,
		product.productImage,
		product.promotionId,
		product.promotionItemType,
		product.quantityLimit,
		product.eventPickupOnly,
		false
	)

	private val TAG = this.javaClass.simpleName

	val isRenewalFee: Boolean
		get() = (this.itemNumber == "RENEWAL" && this.productName == "Renewal Fee")

	/**
	 * Any promotionId above 0, such as 7, marks a promotion line.
	 */
	val isPromo: Boolean get() = promotionId > 0

	fun update(promo: OptionalPromotion) {
		// Non-promo lines stay unchanged; only a debug log is written.
		if (!isPromo) {
			Log.d(TAG, "Failed to update. $productName is not a promotion")
			return
		}

		// Identity fields are overwritten, so id and itemNumber now refer to the promotion's
		// product.
		description = promo.name
		itemNumber = promo.itemNumber
		id = promo.productId
		quantity = promo.quantity
		selected = true

	}
}
