/*
 * Holds one product record as Gson maps it from JSON keys such as "Id" and "ProductPrice" onto
 * Kotlin properties.
 */
package com.norralia.android.seneshop.models

import com.google.gson.annotations.SerializedName

/**
 * Only details is declared nullable; brandId and productTypeId carry no serialized name, so Gson
 * matches them by their own names, and as vars they can be reassigned after parsing.
 */
data class CachedProduct(
    @SerializedName("Id") val id: Int,
    @SerializedName("ShopCategoryID") val shopCategoryId: Int,
    @SerializedName("ShopSubCategoryID") val shopSubCategoryId: Int,
    @SerializedName("ItemNumber") val itemNumber: String,
    @SerializedName("PV") val pv: Double,
    @SerializedName("ProductName") val productName: String,
    @SerializedName("ShortProductName") val shortProductName: String,
    @SerializedName("ProductImage") val productImage: String,
    @SerializedName("Details") val details: String?,
    @SerializedName("Ingredients") val ingredients: String,
    @SerializedName("ProductPrice") val productPrice: Double,
    @SerializedName("IsActive") val isActive: Int,
    @SerializedName("IsForSale") val isForSale: Boolean,
    @SerializedName("IsTemporaryOutOfStock") val isTemporaryOutOfStock: Boolean,

    var brandId: Int,
    var productTypeId: Int
)
