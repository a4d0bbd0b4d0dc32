/**
 * Stand-in for BGAQRCode's QRCodeEncoder (not served): a real QR code bitmap made with zxing core,
 * with an optional logo drawn in the middle.
 */
package cn.bingoogolapple.qrcode.zxing

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCodeEncoder {

    /** A size x size bitmap: foregroundColor modules on white. Throws when content cannot be encoded. */
    @JvmStatic
    fun syncEncodeQRCode(content: String, size: Int, foregroundColor: Int): Bitmap =
        syncEncodeQRCode(content, size, foregroundColor, null)

    /** As above, with the logo scaled to a fifth of the size in the middle. */
    @JvmStatic
    fun syncEncodeQRCode(content: String, size: Int, foregroundColor: Int, logo: Bitmap?): Bitmap {
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "utf-8",
            // High correction keeps the code readable under a logo.
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 0
        )
        // An encode failure throws WriterException here; BGAQRCode's encoder catches it and
        // returns null instead.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                pixels[y * size + x] = if (matrix.get(x, y)) foregroundColor else Color.WHITE
            }
        }
        if (logo != null) addLogo(pixels, size, logo)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
        return bitmap
    }

    // Scales the logo to a fifth of the code's side (nearest pixel) and blends it over the middle
    // by its alpha, working on the pixel array so no Canvas is needed.
    private fun addLogo(pixels: IntArray, size: Int, logo: Bitmap) {
        val side = size / 5
        val logoWidth = logo.width
        val logoHeight = logo.height
        if (side <= 0 || logoWidth <= 0 || logoHeight <= 0) return
        val logoPixels = IntArray(logoWidth * logoHeight)
        logo.getPixels(logoPixels, 0, logoWidth, 0, 0, logoWidth, logoHeight)
        val offset = (size - side) / 2
        for (y in 0 until side) {
            for (x in 0 until side) {
                val src = logoPixels[(y * logoHeight / side) * logoWidth + x * logoWidth / side]
                val index = (offset + y) * size + offset + x
                pixels[index] = blend(src, pixels[index])
            }
        }
    }

    private fun blend(src: Int, dst: Int): Int {
        val alpha = Color.alpha(src)
        fun mix(s: Int, d: Int) = (s * alpha + d * (255 - alpha)) / 255
        return Color.rgb(
            mix(Color.red(src), Color.red(dst)),
            mix(Color.green(src), Color.green(dst)),
            mix(Color.blue(src), Color.blue(dst))
        )
    }
}
