/*
 * Holds text fields, two nullable integers and a timestamp, and carries them through an Android
 * Parcel. writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.lj.fjw.user.home

import android.os.Parcel
import android.os.Parcelable

data class Angul(
    var content: String = "",
    var description: String = "",
    var icon: String = "",
    var title: String = "",
    var url: String = "",
    var versionCode: Int? = 0,
    var force: Int? = 0,
    var time: Long = 0
): Parcelable {
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        // a leading flag of 0 marks a null value
        if (source.readInt() != 0) source.readInt() else null,
        if (source.readInt() != 0) source.readInt() else null,
        source.readLong()
    )

    override fun describeContents() = 0

    /**
     * The write order must match the constructor's read order exactly; swapping two writes would
     * put values into the wrong fields on read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(content)
        writeString(description)
        writeString(icon)
        writeString(title)
        writeString(url)
        // For versionCode = 5 this writes 1 then 5; for null it writes only 0, so the reader skips
        // the second int.
        versionCode?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
        force?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
        writeLong(time)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Angul> {
            override fun createFromParcel(source: Parcel): Angul = Angul(source)
            override fun newArray(size: Int): Array<Angul?> = arrayOfNulls(size)
        }
    }
}
