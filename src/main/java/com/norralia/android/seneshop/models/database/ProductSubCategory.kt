/*
 * Holds one product subcategory with its parent category's id and name. It sorts by sort order,
 * then by name, and is passed between Android components as a Parcelable.
 */
package com.norralia.android.seneshop.models.database

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProductSubCategory(
    val tableId: Int,

    @SerializedName("subCategoryID")
    val subCategoryId: Int,

    val subCategoryName: String,

    val subCategorySortOrder: Int,

    var categoryId: Int,

    var categoryName: String
) : Comparable<ProductSubCategory>, Parcelable {
    /**
     * Builds an instance with tableId set to 0, keeping the other fields as given.
     */
    constructor(
        subCategoryId: Int,
        subCategoryName: String,
        subCategorySortOrder: Int,
        categoryId: Int,
        categoryName: String
    ) : this(0, subCategoryId, subCategoryName, subCategorySortOrder, categoryId, categoryName)

    /**
     * Sort order decides first. For example, orders 1 and 2 give -1 whatever the names are. With
     * equal orders such as 3 and 3, names "Bags" and "Shoes" give -1 by case-sensitive string
     * comparison. The ids are ignored, so two entries with the same order and name compare as 0.
     */
    override fun compareTo(other: ProductSubCategory): Int =
        when {
            this.subCategorySortOrder < other.subCategorySortOrder -> -1
            this.subCategorySortOrder > other.subCategorySortOrder -> 1
            this.subCategoryName < other.subCategoryName -> -1
            this.subCategoryName > other.subCategoryName -> 1
            else -> 0
        }

    override fun describeContents(): Int = 0

    /**
     * Writes the six fields in constructor order. createFromParcel reads them back in that same
     * order, so the two lists must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeInt(tableId)
        writeInt(subCategoryId)
        writeString(subCategoryName)
        writeInt(subCategorySortOrder)
        writeInt(categoryId)
        writeString(categoryName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductSubCategory> = object : Parcelable.Creator<ProductSubCategory> {
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                ProductSubCategory(
                    readInt(),
                    readInt(),
                    readString()!!,
                    readInt(),
                    readInt(),
                    readString()!!
                )
            }

            override fun newArray(size: Int): Array<ProductSubCategory?> = arrayOfNulls(size)
        }
    }
}
