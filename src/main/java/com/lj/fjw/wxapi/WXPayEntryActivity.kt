package com.lj.fjw.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat pay result screen: WeChat opens it with the result; a successful payment sets [isPay],
 * which the paying screen reads and resets when it comes back to the front.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        /** Same app id as BaseActivity.weichatPay. */
        private const val WX_APP_ID = "YOUR_WECHAT_APP_ID"

        var isPay: Boolean = false
    }

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID)
        // An intent that the API doesn't handle closes the screen at once.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored, so later reads of intent see the new result.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any other result, such as a cancel, sets false and overwrites an earlier success.
            isPay = resp.errCode == BaseResp.ErrCode.ERR_OK
        }
        // The screen closes after any response, so the paying screen comes back to the front.
        finish()
    }
}
