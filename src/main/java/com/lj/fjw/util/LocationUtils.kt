/*
 * Reads the device's GPS provider state and opens the location settings, both through the
 * application context from App.instance().
 */
package com.lj.fjw.util

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.lj.fjw.App

/**
 * The device's GPS switch.
 */
object LocationUtils {

    fun isGpsEnabled(): Boolean {
        val lm = App.instance().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun openGpsSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context
        // rather than an activity.
        App.instance().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
