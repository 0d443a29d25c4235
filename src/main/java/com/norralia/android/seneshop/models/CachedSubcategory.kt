/*
 * Holds one shop subcategory; its keys use a lowercase "c" ("ShopSubcategoryID"), unlike the
 * product's "ShopSubCategoryID".
 */
package com.norralia.android.seneshop.models

import com.google.gson.annotations.SerializedName

data class CachedSubcategory(
    @SerializedName("ShopSubcategoryID") val shopSubCategoryId: Int,
    @SerializedName("ShopSubcategoryName") val shopSubCategoryName: String,
    @SerializedName("ShopSubcategorySortOrder") val shopSubCategorySortOrder: Int
)
