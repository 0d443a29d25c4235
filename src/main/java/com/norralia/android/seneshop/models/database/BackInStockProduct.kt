/*
 * Lets a back-in-stock product record, with its mutable viewed flag, pass through an Android
 * Parcel. writeToParcel writes twelve fields and CREATOR.createFromParcel reads them back in the
 * same order, so adding, removing or reordering a field means changing both methods together.
 */
package com.norralia.android.seneshop.models.database

import android.os.Parcel
import android.os.Parcelable

data class BackInStockProduct(
    val tableId: Int,
    val productSKU: String,
    val productName: String,
    val pv: Double,
    val unitPrice: Double,
    val countryCode: String,
    val image: String,
    val productDetails: String,
    val productIngredients: String,
    val availableOn: String,
    val updatedBy: String,
    var isViewed: Boolean
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tableId)
        parcel.writeString(productSKU)
        parcel.writeString(productName)
        // The two Double values must be read with readDouble at the same positions, or every later
        // field is read from the wrong offset.
        parcel.writeDouble(pv)
        parcel.writeDouble(unitPrice)
        parcel.writeString(countryCode)
        parcel.writeString(image)
        parcel.writeString(productDetails)
        parcel.writeString(productIngredients)
        parcel.writeString(availableOn)
        parcel.writeString(updatedBy)
        // Stored as 1 or 0, and any nonzero int reads back as true.
        parcel.writeInt(if (isViewed) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BackInStockProduct> {
        /**
         * The !! on each readString makes a null string slot fail with NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): BackInStockProduct {
            // Fields are read in the same order writeToParcel writes them
            return BackInStockProduct(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<BackInStockProduct?> {
            return arrayOfNulls(size)
        }
    }
}
