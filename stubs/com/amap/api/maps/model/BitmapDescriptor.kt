/** Stand-in for AMap's BitmapDescriptor (map renderer): the bitmap of a marker icon. */
package com.amap.api.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(internal val bitmap: Bitmap?)
