/*
 * Runs a recharge screen. The recharge button checks the typed amount, hides the keyboard and
 * opens a dialog to pick WeChat or Alipay. The choice posts the amount and a way code to the
 * recharge API, and the returned pay info goes to the host FragmentContainerActivity's WeChat or
 * Alipay call. Success is picked up either by paySuccess with this fragment's tag or by onResume
 * seeing WXPayEntryActivity.isPay. Either path opens a FragmentContainerActivity with EXTRA_INT 2.
 */
package com.lj.fjw.user.mine

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.getMsg
import com.lj.fjw.pay.PayInfoListener
import com.lj.fjw.pay.PayInfoRE
import com.lj.fjw.pay.PayType
import com.lj.fjw.ui.FragmentContainerActivity
import com.lj.fjw.ui.dialog.ChoseDialog
import com.lj.fjw.ui.dialog.DialogDetails
import com.lj.fjw.ui.dialog.ShareDialogClickListener
import com.lj.fjw.ui.dialog.ShareState
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.NumberUtil
import com.lj.fjw.util.onClick
import com.lj.fjw.util.toTrim
import com.lj.fjw.wxapi.WXPayEntryActivity
import com.noober.background.view.BLTextView
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * 充值
 */
class RechargeFragment : BaseFragment(R.layout.user_mine_recharge_fragment), ShareDialogClickListener,
    PayInfoListener {
    /**
     * 选择充值方式
     */
    private val choseDialog by lazy {
        // Built lazily on first use in initListener, where init runs once before any show.
        ChoseDialog()
    }
    /**
     * Registered with the host activity and passed to doAliPay, so paySuccess can ignore callbacks
     * carrying another screen's tag.
     */
    private val currentPayTag = "RechargeFragment"

    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        // Ignores the passed flag and always asks for dark font.
        super.fitsLayoutOverlap(true)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setTopTitle(context?.getString(R.string.recharge))
        // The cast assumes the host is a BaseActivity and throws ClassCastException otherwise.
        if (activity != null) {
            (activity as BaseActivity).setPayInfoListener(this, currentPayTag)
        }
    }


    override fun initListener() {
        super.initListener()
        val weichat = getString(R.string.weichat)
        val alipay = getString(R.string.alipay)
        // List order matters, because the chooser reports positions: index 0 is WeChat and index 1
        // is Alipay.
        val datas = mutableListOf(
            DialogDetails(weichat, false, true, R.drawable.ic_pay_weichat),
            DialogDetails(alipay, false, true, R.drawable.ic_pay_alipay)
        )
        choseDialog.setChoseItemListener {
            // Only a single selection starts a payment; an empty or multiple selection does
            // nothing.
            if (it.size == 1) {
                when (it[0]) {
                    0 -> {
                        // The amount is read again from the field at choice time; index 0 maps to
                        // way 1.
                        val edtMoney: EditText = requireView().findViewById(R.id.edt_money)
                        val money = edtMoney.toTrim()
                        recharge(money, 1)
                    }
                    1 -> {
                        val edtMoney: EditText = requireView().findViewById(R.id.edt_money)
                        val money = edtMoney.toTrim()
                        recharge(money, 2)
                    }
                }
            }
        }
        // Runs after the listener is attached; activity may be null here if the fragment is
        // detached.
        choseDialog.init(activity, getString(R.string.plz_chose_recharge_type), datas)

        val tvRecharge: BLTextView = requireView().findViewById(R.id.tv_recharge)
        tvRecharge.onClick {
            val edtMoney: EditText = requireView().findViewById(R.id.edt_money)
            // Only an amount accepted by NumberUtil.isPositiveNumber opens the chooser; otherwise
            // a toast asks for a correct amount.
            if (!NumberUtil.isPositiveNumber(edtMoney.toTrim())) {
                ToastUtils.showShort("请输入正确的充值金额")
            } else {
                // The !! throws if mRootView has not been set.
                KeyboardUtils.hideSoftInput(mRootView!!)
                choseDialog.show()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Static flag checked on return to this screen; it is cleared after launching so a later
        // resume does not reopen the page.
        if (WXPayEntryActivity.isPay) {
            ActivityUtils.startActivity(
                bundleOf(
                    "EXTRA_INT" to 2
                ),
                FragmentContainerActivity::class.java
            )
            WXPayEntryActivity.isPay = false
        }
    }

    /**
     *  way  (1,微信 2 支付宝)
     */

    private fun recharge(money: String, way: Int) {
        // rxLifeScope ties the request to this fragment's lifecycle; any failure goes to the
        // second block.
        rxLifeScope.launch(
            {
                // Sends money and way as form fields and parses the reply through ResponseParser
                // into PayInfoRE.
                val rechargeRE = RxHttp.postForm(ApiUser.recharge)
                    .add("money", money)
                    .add("way", way)
                    .await(object : ResponseParser<PayInfoRE>() {})
                // If the host is not a FragmentContainerActivity, the parsed pay info is not used.
                if (activity is FragmentContainerActivity) {
                    when (way) {
                        1 -> {
                            (activity as FragmentContainerActivity).weichatPay(rechargeRE.payinfo)
                        }

                        // Only the Alipay call receives currentPayTag, which later lets paySuccess
                        // match this screen.
                        2 -> {
                            (activity as FragmentContainerActivity).doAliPay(
                                rechargeRE.payinfo,
                                currentPayTag
                            )
                        }
                    }
                }
            },
            {
                // Shows the error text that getMsg extracts from the throwable.
                ToastUtils.showShort(it.getMsg())
            }
        )
    }


    override fun onDialogItemClick(state: ShareState, shareBitmap: Bitmap) {
        // Only SAVE acts, saving the bitmap through the host activity; other states are ignored.
        when (state) {
            ShareState.SAVE -> {
                (activity as FragmentContainerActivity).saveBitmap(shareBitmap, "充值支付", true)
            }
            else -> {
            }
        }
    }

    override fun paySuccess(type: PayType, tag: String) {
        if (tag == currentPayTag){
            // Posts true on the refreshBalance key so its observers can reload the balance before
            // the result page opens.
            LiveEventBus.get<Boolean>("refreshBalance").post(true)
            ActivityUtils.startActivity(
                bundleOf(
                    "EXTRA_INT" to 2
                ),
                FragmentContainerActivity::class.java
            )
        }
    }
}
