/*
 * Passes an address between Android components as a Parcelable: three integer region codes,
 * longitude and latitude strings, and a detail line. The parcel is read back by position, so
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.lj.fjw.merchant.mine

import android.os.Parcel
import android.os.Parcelable

data class AddressData(val province: Int, val city: Int, val district: Int, val lng: String, val lat: String, val detailAddress: String) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(province)
        parcel.writeInt(city)
        parcel.writeInt(district)
        parcel.writeString(lng)
        parcel.writeString(lat)
        parcel.writeString(detailAddress)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AddressData> {
            // The !! throws if a string slot holds null, which these non-null fields never write.
            override fun createFromParcel(parcel: Parcel) = AddressData(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<AddressData>(size)
        }
    }
}
