/**
 * Stand-in for AMap's AMapLocation (GPS + vendor server): one location result with the fields the
 * app reads; Parcelable so the app can keep it in MMKV.
 */
package com.amap.api.location

import android.os.Parcel
import android.os.Parcelable

/**
 * Unlike AMap's AMapLocation, which extends android.location.Location, this stub is a plain
 * Parcelable holding only these fields, so it cannot be passed where a Location is expected.
 */
class AMapLocation() : Parcelable {
    var errorCode: Int = 0
    var errorInfo: String = "success"
    var locationType: Int = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var accuracy: Float = 0f
    var address: String = ""
    var country: String = ""
    var province: String = ""
    var city: String = ""
    var district: String = ""
    var street: String = ""
    var streetNum: String = ""
    var cityCode: String = ""
    var adCode: String = ""
    var aoiName: String = ""
    var buildingId: String = ""
    var floor: String = ""
    var gpsAccuracyStatus: Int = 0
    var time: Long = 0L

    private constructor(parcel: Parcel) : this() {
        errorCode = parcel.readInt()
        errorInfo = parcel.readString() ?: ""
        locationType = parcel.readInt()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        accuracy = parcel.readFloat()
        address = parcel.readString() ?: ""
        country = parcel.readString() ?: ""
        province = parcel.readString() ?: ""
        city = parcel.readString() ?: ""
        district = parcel.readString() ?: ""
        street = parcel.readString() ?: ""
        streetNum = parcel.readString() ?: ""
        cityCode = parcel.readString() ?: ""
        adCode = parcel.readString() ?: ""
        aoiName = parcel.readString() ?: ""
        buildingId = parcel.readString() ?: ""
        floor = parcel.readString() ?: ""
        gpsAccuracyStatus = parcel.readInt()
        time = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(errorCode)
        parcel.writeString(errorInfo)
        parcel.writeInt(locationType)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeFloat(accuracy)
        parcel.writeString(address)
        parcel.writeString(country)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeString(street)
        parcel.writeString(streetNum)
        parcel.writeString(cityCode)
        parcel.writeString(adCode)
        parcel.writeString(aoiName)
        parcel.writeString(buildingId)
        parcel.writeString(floor)
        parcel.writeInt(gpsAccuracyStatus)
        parcel.writeLong(time)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String =
        "AMapLocation(errorCode=$errorCode, latitude=$latitude, longitude=$longitude, " +
            "address=$address, adCode=$adCode, cityCode=$cityCode)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AMapLocation> = object : Parcelable.Creator<AMapLocation> {
            override fun createFromParcel(parcel: Parcel): AMapLocation = AMapLocation(parcel)
            override fun newArray(size: Int): Array<AMapLocation?> = arrayOfNulls(size)
        }
    }
}
