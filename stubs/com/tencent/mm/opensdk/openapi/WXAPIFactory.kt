/**
 * Stand-in for the WeChat SDK (billing): WeChat is not installed, so the app's pay call returns
 * silently. Only a test's own call (setWXAppInstalledForTest) makes it installed, for the next pay
 * only, with a chosen result; sendReq then starts <packageName>.wxapi.WXPayEntryActivity with that
 * result in the intent, as WeChat would, and handleIntent reads it back into a PayResp for onResp.
 */
package com.tencent.mm.opensdk.openapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp

object WXAPIFactory {

    private const val EXTRA_COMMAND = "_wxapi_command_type"
    private const val EXTRA_ERR_CODE = "_wxapi_baseresp_errcode"
    private const val EXTRA_ERR_STR = "_wxapi_baseresp_errstr"
    private const val EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid"

    @Volatile
    private var installed = false

    @Volatile
    private var payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL

    @JvmStatic
    fun createWXAPI(context: Context, appId: String): IWXAPI = WXApi(context)

    /**
     * For tests only: whether WeChat counts as installed, and the errCode its pay answers
     * (BaseResp.ErrCode.ERR_OK = paid, ERR_USER_CANCEL = not paid). Lasts until one PayReq is sent,
     * then WeChat is not installed again.
     */
    @JvmStatic
    fun setWXAppInstalledForTest(installed: Boolean, payErrCode: Int) {
        this.installed = installed
        this.payErrCode = payErrCode
    }

    private class WXApi(private val context: Context) : IWXAPI {

        override fun registerApp(appId: String): Boolean = true

        override fun isWXAppInstalled(): Boolean = installed

        override fun sendReq(req: BaseReq): Boolean {
            // Any request other than a PayReq gives false here even when installed; the real SDK
            // also sends other requests on to WeChat.
            if (!installed || req !is PayReq) return false
            val code = payErrCode
            setWXAppInstalledForTest(false, BaseResp.ErrCode.ERR_USER_CANCEL)
            val intent = Intent()
                .setClassName(context.packageName, context.packageName + ".wxapi.WXPayEntryActivity")
                .putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX)
                .putExtra(EXTRA_ERR_CODE, code)
                .putExtra(EXTRA_ERR_STR, if (code == BaseResp.ErrCode.ERR_OK) "" else "支付未完成")
                .putExtra(EXTRA_PREPAY_ID, req.prepayId)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }

        override fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean {
            if (intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) return false
            val resp = PayResp()
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM)
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR)
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID)
            handler.onResp(resp)
            return true
        }
    }
}
