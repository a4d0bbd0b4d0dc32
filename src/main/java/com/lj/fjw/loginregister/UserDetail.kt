/*
 * Carries a user's address and contact record, and copies its thirteen fields into a Parcel and
 * back. A Parcel stores no field names, so writeToParcel and createFromParcel must list the fields
 * in the same order and with the same types. Swapping two Int fields in one of them would silently
 * exchange their values.
 */
package com.lj.fjw.loginregister

import android.os.Parcel
import android.os.Parcelable

data class  UserDetail(
    var address:String ="",
    var city:Int =0,
    var district:Int =0,
    var id:Int =0,
    var province:Int = 0,
    var sex:String = "",
    var uid:Int =0,
    var zphone:String = "",
    var zsname:String = "",
    var provincedza:String = "",
    var provincedzb:String = "",
    var provincedzc:String = "",
    var addressp:String = ""


):Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        // city, district, id and province go out as four Ints in a row and are read back by
        // position in that sequence.
        parcel.writeInt(city)
        parcel.writeInt(district)
        parcel.writeInt(id)
        parcel.writeInt(province)
        parcel.writeString(sex)
        parcel.writeInt(uid)
        parcel.writeString(zphone)
        parcel.writeString(zsname)
       parcel.writeString(provincedza)
        parcel.writeString(provincedzb)
        parcel.writeString(provincedzc)
        parcel.writeString(addressp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserDetail> {
        override fun createFromParcel(parcel: Parcel): UserDetail {
            // Each readString is forced non-null with !!, so a string slot that holds null makes
            // this throw instead of returning a UserDetail.
            return UserDetail(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<UserDetail?> {
            return arrayOfNulls(size)
        }
    }
}
