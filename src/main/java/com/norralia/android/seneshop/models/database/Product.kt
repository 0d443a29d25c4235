/*
 * Holds one product record that Gson fills from JSON, where the SerializedName keys "categoryID"
 * and "subCategoryID" map to the camel-case fields, or that is built from a FeaturedProduct. The
 * record is passed between Android components through Parcel: writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, with Booleans stored as
 * ints. The display helpers turn the Double price and pv into two-decimal BigDecimals.
 */
package com.norralia.android.seneshop.models.database

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.norralia.android.seneshop.models.FeaturedProduct
import java.math.BigDecimal
import java.math.RoundingMode

data class Product(
    val tableId: Int,
    var id: Int,
    @SerializedName("categoryID")
    var categoryId: Int,
    @SerializedName("subCategoryID")
    var subCategoryId: Int,
    var itemNumber: String,
    var pv: Double,
    var productName: String,
    var shortProductName: String,
    var productImage: String,
    var details: String?,
    var ingredients: String,
    var productPrice: Double,
    var active: Int,
    var isForSale: Boolean,
    var isTemporaryOutOfStock: Boolean,
    var itemTypeId: Int,
    var brandId: Int,
    var productTypeId: Int,
    var isFeatured: Boolean,
    var promotionId: Int,
    var promotionItemType: Int,
    var quantityLimit: Int,
    var eventPickupOnly: Boolean
) : Parcelable {

    /**
     * Copies a FeaturedProduct field by field, with featuredProduct.category becoming categoryId.
     * It fixes tableId to 0, active to 1 and isFeatured to true, whatever the source holds.
     */
    constructor(featuredProduct: FeaturedProduct) : this(
        tableId = 0,
        id = featuredProduct.id,
        categoryId = featuredProduct.category,
        subCategoryId = featuredProduct.subCategoryID,
        itemNumber = featuredProduct.itemNumber,
        pv = featuredProduct.pv,
        productName = featuredProduct.productName,
        shortProductName = featuredProduct.shortProductName,
        productImage = featuredProduct.productImage,
        details = featuredProduct.details,
        ingredients = featuredProduct.ingredients,
        productPrice = featuredProduct.productPrice,
        active = 1,
        isForSale = featuredProduct.isForSale,
        isTemporaryOutOfStock = featuredProduct.isTemporaryOutOfStock,
        itemTypeId = featuredProduct.itemTypeId,
        brandId = featuredProduct.brandId,
        productTypeId = featuredProduct.productTypeId,
        isFeatured = true,
        promotionId = featuredProduct.promotionId,
        promotionItemType = featuredProduct.promotionItemType,
        quantityLimit = featuredProduct.quantityLimit,
        eventPickupOnly = featuredProduct.eventPickupOnly
    )

    /**
     * Depends only on isForSale and isTemporaryOutOfStock, not on the active field. For example,
     * isForSale true with isTemporaryOutOfStock false gives true.
     */
    fun isActive(): Boolean {
        return isForSale && !isTemporaryOutOfStock
    }

    fun displayPrice(): BigDecimal {
        // Building from productPrice.toString() uses the Double's shortest decimal text, not its
        // exact binary value. For example, 2.675 becomes "2.675" and rounds HALF_UP to 2.68, while
        // BigDecimal(2.675) would be 2.67499… and give 2.67.
        return BigDecimal(productPrice.toString()).setScale(2, RoundingMode.HALF_UP)
    }

    /**
     * Works the same way for pv, so 12.5 is shown as 12.50.
     */
    fun displayPv(): BigDecimal {
        return BigDecimal(pv.toString()).setScale(2, RoundingMode.HALF_UP)
    }

    /**
     * The write order must match the read order in createFromParcel exactly, or every later field
     * is read from the wrong slot. Booleans are written as 1 or 0. details may be null, and
     * writeString stores that null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(tableId)
            writeInt(id)
            writeInt(categoryId)
            writeInt(subCategoryId)
            writeString(itemNumber)
            writeDouble(pv)
            writeString(productName)
            writeString(shortProductName)
            writeString(productImage)
            writeString(details)
            writeString(ingredients)
            writeDouble(productPrice)
            writeInt(active)
            writeInt(if (isForSale) 1 else 0)
            writeInt(if (isTemporaryOutOfStock) 1 else 0)
            writeInt(itemTypeId)
            writeInt(brandId)
            writeInt(productTypeId)
            writeInt(if (isFeatured) 1 else 0)
            writeInt(promotionId)
            writeInt(promotionItemType)
            writeInt(quantityLimit)
            writeInt(if (eventPickupOnly) 1 else 0)
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Product> {
            // Reads the fields in the same order that writeToParcel wrote them. Any non-zero int
            // becomes true. details is read without a cast, so a null survives the round trip. The
            // other strings are cast with `as String`, which throws if the value read is null.
            override fun createFromParcel(parcel: Parcel): Product {
                return Product(
                    tableId = parcel.readInt(),
                    id = parcel.readInt(),
                    categoryId = parcel.readInt(),
                    subCategoryId = parcel.readInt(),
                    itemNumber = parcel.readString() as String,
                    pv = parcel.readDouble(),
                    productName = parcel.readString() as String,
                    shortProductName = parcel.readString() as String,
                    productImage = parcel.readString() as String,
                    details = parcel.readString(),
                    ingredients = parcel.readString() as String,
                    productPrice = parcel.readDouble(),
                    active = parcel.readInt(),
                    isForSale = parcel.readInt() != 0,
                    isTemporaryOutOfStock = parcel.readInt() != 0,
                    itemTypeId = parcel.readInt(),
                    brandId = parcel.readInt(),
                    productTypeId = parcel.readInt(),
                    isFeatured = parcel.readInt() != 0,
                    promotionId = parcel.readInt(),
                    promotionItemType = parcel.readInt(),
                    quantityLimit = parcel.readInt(),
                    eventPickupOnly = parcel.readInt() != 0
                )
            }

            // Returns an array of the requested size filled with nulls.
            override fun newArray(size: Int): Array<Product?> {
                return arrayOfNulls(size)
            }
        }
    }
}
