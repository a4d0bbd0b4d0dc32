/** Stand-in for BGAQRCode's ScanBoxView (camera scanner overlay): keeps its tip text only. */
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.view.View

class ScanBoxView(context: Context) : View(context) {
    var tipText: String? = "将二维码放入框内，即可自动扫描"
}
