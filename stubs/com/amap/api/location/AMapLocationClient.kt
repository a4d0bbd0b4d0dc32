/**
 * Stand-in for AMap's AMapLocationClient (GPS + vendor server): startLocation reports a location on
 * the main looper after a first-fix delay of 1 s, then again every option interval unless the option
 * asks for one fix (isOnceLocation), until stopped. Each report is read from system properties:
 * fjw.location.latitude / longitude / province / city / district / adCode / cityCode / address
 * (defaults: 深圳市南山区, adCode 440305, cityCode 0755, 22.5333 N 113.9305 E), or, when
 * fjw.location.errorCode is set to a non-zero code, an error with fjw.location.errorInfo.
 */
package com.amap.api.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class AMapLocationClient(context: Context) {

    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option: AMapLocationClientOption? = null
    private var started = false

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    private val report = object : Runnable {
        override fun run() {
            if (!started) return
            listener?.onLocationChanged(readLocation())
            val o = option
            if (o != null && !o.isOnceLocation && o.interval > 0) handler.postDelayed(this, o.interval)
        }
    }

    /** Starts again from the first fix when already started. */
    fun startLocation() {
        started = true
        handler.removeCallbacks(report)
        handler.postDelayed(report, FIRST_FIX_MS)
    }

    fun stopLocation() {
        started = false
        handler.removeCallbacks(report)
    }

    fun unRegisterLocationListener(listener: AMapLocationListener) {
        if (this.listener === listener) this.listener = null
    }

    fun onDestroy() {
        started = false
        listener = null
        handler.removeCallbacksAndMessages(null)
    }

    private fun readLocation(): AMapLocation {
        val location = AMapLocation()
        location.time = System.currentTimeMillis()
        val errorCode = setting("errorCode", "0").toIntOrNull() ?: 0
        if (errorCode != 0) {
            location.errorCode = errorCode
            location.errorInfo = setting("errorInfo", "定位失败")
            return location
        }
        location.latitude = setting("latitude", "22.5333").toDoubleOrNull() ?: 22.5333
        location.longitude = setting("longitude", "113.9305").toDoubleOrNull() ?: 113.9305
        location.country = "中国"
        location.province = setting("province", "广东省")
        location.city = setting("city", "深圳市")
        location.district = setting("district", "南山区")
        location.adCode = setting("adCode", "440305")
        location.cityCode = setting("cityCode", "0755")
        location.street = setting("street", "南山大道")
        location.address = setting("address", "广东省深圳市南山区南山大道")
        location.accuracy = 30f
        location.locationType = LOCATION_TYPE_WIFI
        location.gpsAccuracyStatus = 1
        // Without address the SDK leaves all address fields empty; this stub clears address only,
        // keeping province, city and the codes.
        if (option?.isNeedAddress == false) location.address = ""
        return location
    }

    private fun setting(name: String, default: String): String =
        System.getProperty("fjw.location.$name")?.takeIf { it.isNotEmpty() } ?: default

    private companion object {
        const val LOCATION_TYPE_WIFI = 5
        const val FIRST_FIX_MS = 1000L
    }
}
