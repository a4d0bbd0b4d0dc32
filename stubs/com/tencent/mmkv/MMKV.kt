/**
 * Stand-in for MMKV (native key-value store, phone only): the called members on SharedPreferences;
 * Parcelables are kept as Base64 of their Parcel bytes and read back with the class's CREATOR.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

class MMKV private constructor(private val id: String) {

    // Looked up on each call from the most recently initialized context, so an instance kept in a
    // static for the whole JVM follows each new Application.
    private val prefs: SharedPreferences
        get() {
            val context = lastContext ?: throw IllegalStateException("MMKV.initialize was not called")
            return context.getSharedPreferences("mmkv_$id", Context.MODE_PRIVATE)
        }

    fun encode(key: String, value: String?): Boolean {
        prefs.edit().putString(key, value).apply()
        return true
    }

    fun encode(key: String, value: Int): Boolean {
        prefs.edit().putInt(key, value).apply()
        return true
    }

    fun encode(key: String, value: Parcelable?): Boolean {
        if (value == null) {
            prefs.edit().remove(key).apply()
            return true
        }
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            val text = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)
            prefs.edit().putString(key, PARCEL_PREFIX + text).apply()
        } finally {
            parcel.recycle()
        }
        return true
    }

    /** Null when the key is missing or its bytes cannot be read as that class. */
    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>): T? {
        val text = prefs.all[key] as? String ?: return null
        // Only values written by encode(Parcelable) are unmarshalled.
        if (!text.startsWith(PARCEL_PREFIX)) return null
        val parcel = Parcel.obtain()
        return try {
            val bytes = Base64.decode(text.substring(PARCEL_PREFIX.length), Base64.NO_WRAP)
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            @Suppress("UNCHECKED_CAST")
            val creator = tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
            creator.createFromParcel(parcel)
        } catch (e: Exception) {
            null
        } finally {
            parcel.recycle()
        }
    }

    fun decodeString(key: String, defaultValue: String): String {
        return prefs.all[key] as? String ?: defaultValue
    }

    fun decodeInt(key: String, defaultValue: Int): Int {
        return prefs.all[key] as? Int ?: defaultValue
    }

    fun contains(key: String): Boolean = prefs.contains(key)

    fun containsKey(key: String): Boolean = prefs.contains(key)

    fun removeValueForKey(key: String) {
        prefs.edit().remove(key).apply()
    }

    companion object {
        private const val PARCEL_PREFIX = "parcel:"

        @Volatile
        private var lastContext: Context? = null

        private val default = MMKV("default")

        /** Remembers the context for later calls and answers the storage root directory. */
        @JvmStatic
        fun initialize(context: Context): String {
            lastContext = context.applicationContext ?: context
            return context.filesDir.absolutePath + "/mmkv"
        }

        /**
         * Gives the instance even before initialize; MMKV throws IllegalStateException there,
         * while this stub throws only at the first read or write.
         */
        @JvmStatic
        fun defaultMMKV(): MMKV = default
    }
}
