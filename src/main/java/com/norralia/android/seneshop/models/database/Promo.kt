/*
 * Holds a promo's table id, src and link and writes them to a Parcel in that order. CREATOR reads
 * them back in the same order.
 */
package com.norralia.android.seneshop.models.database

import android.os.Parcel
import android.os.Parcelable

data class Promo(
    val tableId: Int,

    val src: String,

    val link: String
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeInt(tableId)
        writeString(src)
        writeString(link)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Promo> = object : Parcelable.Creator<Promo> {
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                // The arguments are evaluated left to right, so the first string read becomes src.
                Promo(readInt(), readString()!!, readString()!!)
            }

            override fun newArray(size: Int): Array<Promo?> = arrayOfNulls(size)
        }
    }

}
