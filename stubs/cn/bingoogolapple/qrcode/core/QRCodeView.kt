/**
 * Stand-in for BGAQRCode's QRCodeView (camera scanner: a device): a plain view with no camera. The
 * camera calls do nothing; deliverScanResult hands a decoded text to the delegate, as a scan would.
 */
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class QRCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)

        fun onCameraAmbientBrightnessChanged(isDark: Boolean)

        fun onScanQRCodeOpenCameraError()
    }

    private var delegate: Delegate? = null

    val scanBoxView: ScanBoxView = ScanBoxView(context)

    init {
        addView(scanBoxView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    fun startCamera() {
    }

    fun startSpotAndShowRect() {
    }

    fun stopCamera() {
    }

    fun onDestroy() {
        delegate = null
    }

    /** For tests and the start program (main thread): reports text as a decoded QR code. */
    fun deliverScanResult(text: String?) {
        delegate?.onScanQRCodeSuccess(text)
    }
}
