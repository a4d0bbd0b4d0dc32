/*
 * Wraps an AMap location client in a lifecycle observer so that continuous positioning follows a
 * lifecycle owner. ON_CREATE builds the client, attaches the inner listener and starts it with the
 * settings from initOption, and ON_DESTROY stops and releases it. Each fix reaches the inner
 * listener, which turns it into a LocationResult and passes it to the callback set through
 * setLocationResultListener. The client, the listener and the callback are state shared across
 * these lifecycle calls, so the helper has to be registered as an observer and the callback set
 * before results are wanted; restart only has an effect between create and destroy.
 */
package com.lj.fjw.util

import android.content.Context
import android.os.Build
import android.os.Looper
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.lj.fjw.App

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The context passed in is kept as a property, but the client is built from the application
 * context in startLocation.
 */
class LocationHelper(val context: Context) : LifecycleObserver {

    /**
     * Null until ON_CREATE and again after ON_DESTROY; every use goes through ?. so calls outside
     * that window do nothing.
     */
    private var mLocationClient: AMapLocationClient? = null
    private var locationClientOption: AMapLocationClientOption? = null

    //异步获取定位结果
    private var locationResult: ((LocationResult<Any>) -> Unit)? = null

    /**
     * Replaces any earlier callback; onDestroy clears it, so it has to be set again if the helper
     * is used after a destroy.
     */
    fun setLocationResultListener(listener: ((LocationResult<Any>) -> Unit)) {
        this.locationResult = listener
    }

    /**
     * Assigned in startLocation and read again in onDestroy, so the same instance that was
     * attached is the one unregistered.
     */
    private lateinit var  myLocationListener: MyLocationListener

    /**
     * 构造者模式
     */
    class LocationBuilder {
        var option: AMapLocationClientOption? = null
        var context: Context? = null

        /**
         * Each setter stores its value and returns the builder so calls can be chained.
         */
        fun setLocationOption(option: AMapLocationClientOption): LocationBuilder {
            this.option = option
            return this
        }

        fun setContext(context: Context): LocationBuilder {
            this.context = context
            return this
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onstart() {
        Log.i("timo", "ON_START")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onresume() {
        Log.i("timo", "ON_RESUME")
    }

    //随页面创建开始定位
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun startLocation() {
        Log.i("timo", "ON_CREATE")
        // Built from the application context rather than the context given to this helper.
        mLocationClient = AMapLocationClient(App.instance().applicationContext)

        myLocationListener = MyLocationListener()
        // The listener is attached and the option applied before startLocation, so the first fix
        // already goes to this listener and uses these settings.
        mLocationClient?.setLocationListener(myLocationListener)

        mLocationClient?.setLocationOption(initOption())
        mLocationClient?.startLocation()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.i("timo", "ON_DESTROY")
        // Stops updates, detaches the listener and releases the client in that order, then drops
        // the callback and the client so later fixes and restart calls reach nothing.
        mLocationClient?.stopLocation()
        mLocationClient?.unRegisterLocationListener(myLocationListener)
        mLocationClient?.onDestroy()
        locationResult = null
        mLocationClient = null
    }

    fun restart(){
        mLocationClient?.startLocation();
    }


    /**
     * 声明定位回调监听器
     */
    private inner class MyLocationListener : AMapLocationListener {
        /**
         * Called for each fix; with isOnceLocation false and interval 5000 in initOption this
         * repeats about every five seconds while the client runs. A null location is ignored and
         * the callback is not called.
         */
        override fun onLocationChanged(amapLocation: AMapLocation?) {
            Log.i("timo", "amapLocation==null")

            //如果不为null会继续
            if (null != amapLocation) {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                        Log.i("timo", Looper.getMainLooper().isCurrentThread.toString())
                    }
                }
                Log.i("timo", "amapLocation" + "errorCode  =" + amapLocation.errorCode)
                // An error code of 0 is treated as success; any other code goes to the callback as
                // Error with the library's error text and is also logged.
                if (amapLocation.errorCode == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    amapLocation.apply {
                        amapLocation.locationType//获取当前定位结果来源，如网络定位结果，详见定位类型表
                        amapLocation.latitude //获取纬度
                        amapLocation.longitude //获取经度
                        amapLocation.accuracy //获取精度信息
                        amapLocation.address //地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                        amapLocation.country //国家信息
                        amapLocation.province //省信息
                        amapLocation.city//城市信息
                        amapLocation.district //城区信息
                        amapLocation.street //街道信息
                        amapLocation.streetNum //街道门牌号信息
                        amapLocation.cityCode //城市编码
                        amapLocation.adCode //地区编码
                        amapLocation.aoiName //获取当前定位点的AOI信息
                        amapLocation.buildingId //获取当前室内定位的建筑物Id
                        amapLocation.floor //获取当前室内定位的楼层
                        amapLocation.gpsAccuracyStatus //获取GPS的当前状态
                        //获取定位时间
                        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        val date = Date(amapLocation.time)
                        df.format(date)
                        // The whole AMapLocation is delivered as the Success payload typed as Any,
                        // so a receiver must cast it to read coordinates or the address.
                        locationResult?.let {
                            it(LocationResult.Success(amapLocation))
                        }
                    }
                } else {
                    //定位失败时，可以通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                    locationResult?.let {
                        it(LocationResult.Error(amapLocation.errorInfo))
                    }
                    Log.e(
                        "AmapError", "location Error, ErrCode:"
                                + amapLocation.errorCode + ", errInfo:"
                                + amapLocation.errorInfo
                    )
                }
            }
        }

    }


}

//声明AMapLocationClientOption对象
fun initOption(): AMapLocationClientOption {
    // Builds a fresh option on each call: high-accuracy mode, continuous fixes every 5000 ms,
    // reverse-geocoded address, and sensors, Wi-Fi scans and cached positions enabled.
    val locationClientOption = AMapLocationClientOption()
    locationClientOption
        .apply {
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            interval = 5000//可选，设置定位间隔。默认为2秒
            isNeedAddress = true//可选，设置是否返回逆地理地址信息。默认是true
            isOnceLocation = false//可选，设置是否单次定位。默认是false
            isOnceLocationLatest = false//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
            // setLocationProtocol is a static call, so the protocol is not stored in this option
            // object.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
            isSensorEnable = true//可选，设置是否使用传感器。默认是false
            isWifiScan = true//可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
            isLocationCacheEnable = true//可选，设置是否使用缓存定位，默认为true
            geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT//可选，设置逆地理信息的语言，默认值为默认语言（根据所在地区选择语言）
        }
    return locationClientOption
}
