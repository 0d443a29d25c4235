/*
 * Carries an original and a suggested address plus edit, selection and billing flags as a
 * Parcelable, writing fields into one Parcel and reading them back in the same order.
 */
package com.norralia.android.seneshop.models

import android.os.Parcel
import android.os.Parcelable
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress

data class SuggestedAddressData (
    val originalAddress: ShippingAddress,
    val suggestedAddress: ShippingAddress,
    val isEditMode: Boolean,
    val selectedAddressPosition: Int,
    val isSelected: Boolean,
    val isBilling: Boolean
    ) : Parcelable {

    companion object CREATOR : Parcelable.Creator<SuggestedAddressData> {
        override fun createFromParcel(parcel: Parcel): SuggestedAddressData {
            // Reads must follow writeToParcel's exact order because a Parcel stores no field
            // names; both addresses come straight from this parcel, so reordering either side
            // shifts every later value.
            return SuggestedAddressData(
                ShippingAddress.CREATOR.createFromParcel(parcel),
                ShippingAddress.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SuggestedAddressData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        originalAddress.writeToParcel(out, flags)
        suggestedAddress.writeToParcel(out, flags)
        // Booleans are sent as ints (1 for true, 0 for false), and the reader treats any nonzero
        // value as true.
        out.writeInt(if (isEditMode) 1 else 0)
        out.writeInt(selectedAddressPosition)
        out.writeInt(if (isSelected) 1 else 0)
        out.writeInt(if (isBilling) 1 else 0)

    }

}
