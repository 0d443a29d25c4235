package com.norralia.android.seneshop.models

import com.google.gson.annotations.SerializedName

/**
 * This is a model class for a Category component.
 * A category is a collection of subcategories.
 *
 * @property shopCategoryId the ID for this category
 * @property shopCategoryName The name of this category
 * @property subCategoryList The list of sub categories associated with this category
 * @property shopCategorySortOrder The sort order of this category
 */
data class CachedCategory(
    @SerializedName("ShopCategoryID")
    val shopCategoryId: Int,
    @SerializedName("ShopCategoryName")
    val shopCategoryName: String,
    @SerializedName("SubCatList")
    val subCategoryList: List<CachedSubcategory>,
    @SerializedName("ShopCategorySortOrder")
    val shopCategorySortOrder: Int
)
