/** Stand-in for AMap's AMapLocationClientOption (GPS + vendor server): keeps the values set. */
package com.amap.api.location

class AMapLocationClientOption {

    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    enum class AMapLocationProtocol { HTTP, HTTPS }

    enum class GeoLanguage { DEFAULT, ZH, EN }

    var locationMode: AMapLocationMode = AMapLocationMode.Hight_Accuracy
    var interval: Long = 2000L
    var isNeedAddress: Boolean = true
    var isOnceLocation: Boolean = false
    var isOnceLocationLatest: Boolean = false
    var isSensorEnable: Boolean = false
    var isWifiScan: Boolean = true
    var isLocationCacheEnable: Boolean = true
    var geoLanguage: GeoLanguage = GeoLanguage.DEFAULT

    companion object {
        @Volatile
        private var protocol = AMapLocationProtocol.HTTP

        /** Process-wide, as in the SDK. */
        @JvmStatic
        fun setLocationProtocol(protocol: AMapLocationProtocol) {
            // The value is only stored here and nothing reads it, whereas the SDK uses it for its
            // requests.
            this.protocol = protocol
        }
    }
}
