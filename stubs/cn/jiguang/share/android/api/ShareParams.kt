/** Stand-in for JShare's ShareParams (share service, not served): keeps the values given. */
package cn.jiguang.share.android.api

import android.graphics.Bitmap

class ShareParams {
    var shareType: Int = 0
    var title: String? = null
    var text: String? = null
    var url: String? = null
    var imageData: Bitmap? = null
}
