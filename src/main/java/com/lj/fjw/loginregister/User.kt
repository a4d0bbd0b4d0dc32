/*
 * Defines a mutable user record whose fields can travel through an Android Parcel. writeToParcel
 * writes every field in declaration order, and the nested Creator reads them back by position into
 * the constructor in that same order. Nullable ints are framed with a leading presence int so that
 * the reader knows whether a value follows.
 */
package com.lj.fjw.loginregister

import android.os.Parcel
import android.os.Parcelable

data class User(
    var balance: String = "",
    var birthday: String = "",
    var fjs: String = "0",
    var id: Int = 0,
    var name: String = "",
    var password: String = "",
    var photo: String = "",
    var qdfjs: String = "0",
    var qid: Int = 0,
    var qrcode: String = "",
    var quyu: Int = 0,
    var rand: Int = 0,
    var regisnumber: String = "",
    var regtime: Int = 0,
    var sex: String = "",
    var sjyqrs: Int = 0,
    var type: Int = 0,
    var wid: Int = 0,
    var yqip: Int = 0,
    var fys: Int = 0,
    var rz: Int? = null,
    var dlquyu: String? = "",
    var isqw: Int? = 0
) : Parcelable {

    /**
     * The sequence of writes here is the wire format. Adding, removing or reordering a field needs
     * the same change in createFromParcel, or every later read shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(balance)
        parcel.writeString(birthday)
        parcel.writeString(fjs)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(password)
        parcel.writeString(photo)
        parcel.writeString(qdfjs)
        parcel.writeInt(qid)
        parcel.writeString(qrcode)
        parcel.writeInt(quyu)
        parcel.writeInt(rand)
        parcel.writeString(regisnumber)
        parcel.writeInt(regtime)
        parcel.writeString(sex)
        parcel.writeInt(sjyqrs)
        parcel.writeInt(type)
        parcel.writeInt(wid)
        parcel.writeInt(yqip)
        parcel.writeInt(fys)
        // Nullable ints are written as a presence flag followed by the value
        if (rz != null) {
            parcel.writeInt(1)
            // For example, rz = 5 writes 1 then 5, while a null rz writes only 0, so the reader
            // consumes one int.
            parcel.writeInt(rz!!)
        } else {
            parcel.writeInt(0)
        }
        // dlquyu may be null; its reader calls readString without !!, so null survives the round
        // trip.
        parcel.writeString(dlquyu)
        if (isqw != null) {
            parcel.writeInt(1)
            parcel.writeInt(isqw!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<User> {
        /**
         * Arguments are positional and mirror writeToParcel. The non-null string fields use !!, so
         * a null in those slots throws here.
         */
        override fun createFromParcel(parcel: Parcel): User = User(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null
        )

        override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = Creator()
    }
}
