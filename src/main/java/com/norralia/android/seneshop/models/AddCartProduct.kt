/*
 * Holds one product's cart data; every field is read-only except quantity, which can change after
 * construction, and the secondary constructor builds an instance from a ValidationCartProduct.
 */
package com.norralia.android.seneshop.models

import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct
import java.math.BigDecimal

data class AddCartProduct(
    val brandId: Int,
    val category: Int,
    val categoryDisplayId: Int,
    val categoryDisplayName: String,
    val dropShipOutOfStock: Boolean,
    val id: Int,
    val image: String,
    val imageUrl: String,
    val isAvailableForCustomer: Boolean,
    val isInCart: Boolean,
    val isOutOfStock: Boolean,
    val itemNumber: String,
    val itemType: Int,
    val languageCode: Int,
    val longDescription: String,
    val otherComments: String,
    val outOfStockComments: String,
    val productName: String,
    val productTypeId: Int,
    val pv: BigDecimal,
    var quantity: Int,
    val shortDescription: String,
    val thumbnailUrl: String,
    val unitPersonalVolume: BigDecimal,
    val unitPrice: BigDecimal,
    val weightOz: BigDecimal
) {
    /**
     * Copies only the fields ValidationCartProduct supplies and gives the rest fixed defaults:
     * empty strings for categoryDisplayName, image, the three comment and description texts,
     * shortDescription and thumbnailUrl; 0 for categoryDisplayId and languageCode; false for
     * dropShipOutOfStock and isInCart; and BigDecimal.ZERO for unitPersonalVolume, so thumbnailUrl
     * is empty even when imageUrl is set.
     */
    constructor(product: ValidationCartProduct) :
            this(product.brandId, product.category, 0, "", false,
                product.id, "", product.imageUrl,
                product.isAvailableForCustomer,
                false, product.isOutOfStock,
                product.itemNumber, product.itemType, 0,
                "", "", "",
                product.productName, product.productTypeId, product.pv,
                product.quantity, "",
                "", BigDecimal.ZERO, product.unitPrice, product.weightOz)
}
