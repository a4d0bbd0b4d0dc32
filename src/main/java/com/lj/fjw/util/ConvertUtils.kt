package com.lj.fjw.util

import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.bumptech.glide.Glide

/**
 * Conversions and view setters used by the post form's binding. Text that isn't a number reads as
 * null (or 0 for an Int); an area or commission of 0 shows as an empty field.
 */
object ConvertUtils {

    @JvmStatic
    fun convertStringToDouble(text: String?): Double? = text?.trim()?.toDoubleOrNull()

    /**
     * Blank or non-integer text, such as "2.5", gives 0.
     */
    @JvmStatic
    fun convertStringToInt(text: String?): Int = text?.trim()?.toIntOrNull() ?: 0

    @JvmStatic
    fun convertIntToString(value: Int): String = value.toString()

    @JvmStatic
    fun convertDoubleToString(value: Double): String =
        if (value == 0.0) "" else BigDecimalUtils.double2StringNoZeros(value)

    /**
     * One part of a "room-hall-bathroom" house type such as "3-2-1"; a missing part reads "0".
     */
    @JvmStatic
    fun getHouseTypeString(houseType: String?, index: Int): String =
        houseType?.split("-")?.getOrNull(index)?.takeIf { it.isNotBlank() } ?: "0"

    /**
     * Shows the video's cover picture; the view is hidden while there is none.
     */
    @JvmStatic
    fun setImgView(imageView: ImageView, pictures: String?) {
        if (pictures.isNullOrBlank()) {
            // GONE, so the empty view takes no space.
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            Glide.with(imageView).load(pictures).into(imageView)
        }
    }

    /**
     * Fills the photo grid from the comma-separated picture URLs.
     */
    @JvmStatic
    fun setImgDatas(layout: BGASortableNinePhotoLayout, pics: String?) {
        // "a,,b" gives two pictures; null or "" gives an empty grid.
        layout.data = ArrayList(pics.orEmpty().split(",").filter { it.isNotBlank() })
    }
}
