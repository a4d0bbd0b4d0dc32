/*
 * Holds a User with userauth, ukey and an optional UserDetail, and writes them to a Parcel and
 * reads them back in one fixed order.
 */
package com.lj.fjw.loginregister

import android.os.Parcel
import android.os.Parcelable

data class UserData(
    var user: User = User(),
    var userauth: String = " ",
    var ukey: String = "" ,
    var detail:UserDetail? =null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields are written in the order createFromParcel reads them, and user goes first with no
        // presence marker.
        user.writeToParcel(parcel, 0)
        parcel.writeString(userauth)
        parcel.writeString(ukey)
        // A 1 or 0 marker tells the reader whether UserDetail data follows; for example, a null
        // detail writes only 0.
        if (detail != null) {
            parcel.writeInt(1)
            detail!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserData> {
        override fun createFromParcel(parcel: Parcel): UserData {
            return UserData(
                User.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) UserDetail.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<UserData?> {
            return arrayOfNulls(size)
        }
    }
}
