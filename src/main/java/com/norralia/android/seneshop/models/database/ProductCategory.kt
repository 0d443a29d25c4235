/*
 * Holds one product category that Gson fills from JSON, with "categoryID" mapped to categoryId.
 * The category can be sorted through Comparable and passed between Android components through
 * Parcel, where writeToParcel and CREATOR must agree on field order.
 */
package com.norralia.android.seneshop.models.database

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProductCategory(
    var tableId: Int,
    @SerializedName("categoryID")
    var categoryId: Int,
    var categoryName: String,
    var categorySortOrder: Int
) : Comparable<ProductCategory>, Parcelable {

    /**
     * Builds a category without a table row, so tableId is set to 0.
     */
    constructor(categoryId: Int, categoryName: String, categorySortOrder: Int):
            this(
                tableId = 0,
                categoryId = categoryId,
                categoryName = categoryName,
                categorySortOrder = categorySortOrder
            )

    /**
     * Orders by categorySortOrder first and then by categoryName using case-sensitive String
     * comparison. For example, (1, "Tea") comes before (2, "Apple"), and (1, "Apple") before (1,
     * "Tea"). Two categories compare equal whenever both of these match, even if tableId or
     * categoryId differ.
     */
    override fun compareTo(other: ProductCategory): Int {
        return when {
            categorySortOrder < other.categorySortOrder -> -1
            categorySortOrder > other.categorySortOrder -> 1
            categoryName < other.categoryName -> -1
            categoryName > other.categoryName -> 1
            else -> 0
        }
    }

    /**
     * The four writes must keep the order that createFromParcel reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(tableId)
            writeInt(categoryId)
            writeString(categoryName)
            writeInt(categorySortOrder)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ProductCategory> {
            // The cast of categoryName throws if a null string was read.
            override fun createFromParcel(parcel: Parcel): ProductCategory {
                return ProductCategory(
                    tableId = parcel.readInt(),
                    categoryId = parcel.readInt(),
                    categoryName = parcel.readString() as String,
                    categorySortOrder = parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<ProductCategory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
