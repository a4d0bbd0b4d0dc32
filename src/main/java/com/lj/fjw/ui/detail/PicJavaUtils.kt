package com.lj.fjw.ui.detail

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lj.fjw.R

/**
 * Loads a picture URL as a Bitmap (for the share card) and hands it back on the main thread.
 */
class PicJavaUtils(private val activity: Activity) {

    interface getBitMap {
        fun getBitMap(bitmap: Bitmap)
    }

    /**
     * When the picture can't be loaded (no URL, network error) the app icon is handed back
     * instead, so sharing still goes on.
     */
    fun getBitmap(url: String, listener: getBitMap) {
        // A closing activity starts no load, because Glide can't be used with a destroyed
        // activity. In that case the listener is never called.
        if (activity.isFinishing || activity.isDestroyed) return
        Glide.with(activity)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    listener.getBitMap(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // The fallback bitmap is decoded fresh on every failure.
                    listener.getBitMap(BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher))
                }

                // No view holds the bitmap, so there's nothing to clear here.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
}
