/*
 * Keeps the latest AMap location for observers as read-only LiveData; the setter writes only when
 * the new value differs from the current one, so repeats don't notify observers.
 */
package com.lj.fjw

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.amap.api.location.AMapLocation

/**
 * 保存定位结果，仅在位置变化时更新
 */
class LocationViewModel : ViewModel() {
    private val _location = MutableLiveData<AMapLocation>()

    val location: LiveData<AMapLocation> = _location

    fun setLocationValue(location: AMapLocation) {
        if (location != _location.value) {
            _location.value = location
        }
    }
}
