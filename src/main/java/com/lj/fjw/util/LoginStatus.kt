/*
 * Makes a login flag and a login type passable through a Parcel: writeToParcel writes the flag as
 * 1 or 0 and then the type, and Creator reads the two ints back in that same order.
 */
package com.lj.fjw.util

import android.os.Parcel
import android.os.Parcelable

data class LoginStatus(val isLogin: Boolean, val loginType: Int) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isLogin) 1 else 0)
        parcel.writeInt(loginType)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<LoginStatus> {
        override fun createFromParcel(parcel: Parcel): LoginStatus {
            // Arguments are evaluated left to right, so the first readInt is the flag; any nonzero
            // value becomes true.
            return LoginStatus(parcel.readInt() != 0, parcel.readInt())
        }

        override fun newArray(size: Int): Array<LoginStatus?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginStatus> = Creator()
    }
}
