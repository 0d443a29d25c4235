/*
 * Holds a shopping-cart shipping address that Gson can fill from JSON, where only the business
 * name uses a custom key, and that can be passed between Android components as a Parcelable.
 * writeToParcel writes the fourteen nullable strings in primary-constructor order, and CREATOR
 * reads them back positionally in that same order, so both lists must change together.
 */
package com.norralia.android.seneshop.models.shoppingCart

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ShippingAddress(
    var addressLine1: String?,
    var addressLine2: String?,
    val addressLine3: String?,
    val classification: String?,
    var country: String?,
    val createDate: String?,
    val email: String?,
    var id: String?,
    var locality: String?,
    var name: String?,
    val phone: String?,
    var postalCode: String?,
    var region: String?,
    @SerializedName("ship_BusinessName")
    val shipBusinessName: String?): Parcelable {

    /**
     * Maps form-style input onto the fields: city becomes locality, state becomes region and zip
     * becomes postalCode, while every other field is set to an empty string rather than null.
     */
    constructor(name: String, addressLine1: String, addressLine2: String, city: String, state: String, zip: String, country: String) :
        this(addressLine1, addressLine2, "", "", country, "", "", "", city, name, "", zip, state, "")

    companion object CREATOR : Parcelable.Creator<ShippingAddress> {
        override fun createFromParcel(parcel: Parcel): ShippingAddress {
            // Each readString call takes the next value in the parcel, so argument order here must
            // match the write order exactly.
            return ShippingAddress(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ShippingAddress?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(addressLine1)
        out.writeString(addressLine2)
        out.writeString(addressLine3)
        out.writeString(classification)
        out.writeString(country)
        out.writeString(createDate)
        out.writeString(email)
        out.writeString(id)
        out.writeString(locality)
        out.writeString(name)
        out.writeString(phone)
        out.writeString(postalCode)
        out.writeString(region)
        out.writeString(shipBusinessName)
    }
}
