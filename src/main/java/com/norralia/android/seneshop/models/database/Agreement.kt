/*
 * Lets an agreement record, including its mutable table id and selection flag, pass through an
 * Android Parcel. writeToParcel and CREATOR.createFromParcel must handle the ten fields in one
 * matching order, with booleans stored as ints.
 */
package com.norralia.android.seneshop.models.database

import android.os.Parcel
import android.os.Parcelable

data class Agreement(
    var tableId: Int,
    val acceptLabel: String,
    val acceptType: String,
    val affirmative: Boolean,
    val content: String,
    val id: Int,
    val name: String,
    val title: String,
    val version: String,
    var isSelected: Boolean
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tableId)
        parcel.writeString(acceptLabel)
        parcel.writeString(acceptType)
        // Booleans are written as 1 for true and 0 for false, and createFromParcel treats any
        // nonzero int as true.
        parcel.writeInt(if (affirmative) 1 else 0)
        parcel.writeString(content)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(version)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    /**
     * Returns 0, so no special objects such as file descriptors are flagged in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Agreement> {
        /**
         * Each readString is asserted non-null with !!, so a parcel that holds null in a string
         * slot throws NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): Agreement {
            // Fields are read in the same order writeToParcel writes them
            return Agreement(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Agreement?> {
            return arrayOfNulls(size)
        }
    }
}
