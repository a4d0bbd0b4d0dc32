/*
 * Holds one bank card's fields and makes them Parcelable by hand, so instances can be passed
 * between Android components. writeToParcel and createFromParcel must handle fields in the same
 * order, with id stored as a presence flag followed by its value.
 */
package com.lj.fjw.user.mine

import android.os.Parcel
import android.os.Parcelable

data class UserBankcard(
    var bank: String = "",
    var bankCode: String = "",
    var bname: String = "",
    var cnumber: String = "",
    var id: Int? = null,
    var stype: String = ""
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bank)
        parcel.writeString(bankCode)
        parcel.writeString(bname)
        parcel.writeString(cnumber)
        // presence flag, followed by the value only when id is set
        parcel.writeInt(if (id != null) 1 else 0)
        id?.apply {
            parcel.writeInt(this)
        }
        parcel.writeString(stype)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserBankcard> {
        override fun createFromParcel(parcel: Parcel): UserBankcard {
            // Reads fields in the order writeToParcel wrote them; a nonzero flag means the next
            // int is id, otherwise id stays null.
            return UserBankcard(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()!!
            )
        }

        /**
         * Returns an all-null array of the requested size for Parcel's typed-array reads.
         */
        override fun newArray(size: Int): Array<UserBankcard?> {
            return arrayOfNulls(size)
        }
    }

}
