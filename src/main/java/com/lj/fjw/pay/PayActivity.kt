/*
 * Shows the amount passed in the intent, loads the user's balance and fills a three-row list of
 * payment options, then asks the server for payment info for the row the user confirms. The
 * balance row counts as paid as soon as the request returns. The other two rows pass the returned
 * payinfo to weichatPay or doAliPay. Completion can arrive in three ways: straight after a balance
 * payment, through the paySuccess callback matched by tag, or in onResume through the
 * WXPayEntryActivity.isPay flag. Each path posts REFRESH_RENT_SUCCESS when isRentRoom is set, then
 * finishes.
 */
package com.lj.fjw.pay

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.http.msg
import com.lj.fjw.ui.dialog.ChoseDialogAdapter
import com.lj.fjw.ui.dialog.DialogDetails
import com.lj.fjw.ui.dialog.ShareDialogClickListener
import com.lj.fjw.ui.dialog.ShareState
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.mine.UseBalanceMessage
import com.lj.fjw.util.RecycleViewUtils
import com.lj.fjw.util.onClick
import com.lj.fjw.wxapi.WXPayEntryActivity
import com.noober.background.view.BLTextView
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.awaitResponse

/**
 *Describe:支付界面
 */
class PayActivity : BaseActivity(R.layout.pay_activity), OnItemClickListener, ShareDialogClickListener,
    PayInfoListener {

    /**
     * The row order set in checkBalance (balance, WeChat, Alipay) is what the confirm handler maps
     * to a pay way.
     */
    private val choseDialogAdapter: ChoseDialogAdapter by lazy {
        ChoseDialogAdapter()
    }
    /**
     * Stays -1 when the extra is absent, and is then sent unchanged as the id of the pay request.
     */
    private var payId: Int = -1

    /**
     * Registered with setPayInfoListener and passed to doAliPay, so that paySuccess can recognise
     * callbacks for this screen's own payments.
     */
    private val currentPayTag: String = javaClass.simpleName

    /**
     * When true, every completion path also posts the REFRESH_RENT_SUCCESS event before finishing.
     */
    private var isRentRoom = false

    override fun initView(savedInstanceState: Bundle?) {
        // All setup happens only when extras exist. Without them the list stays empty and the
        // confirm button has no handler.
        intent.extras?.let {
            payId = it.getInt("EXTRA_INT", -1)
            val des = intent.extras?.getString("EXTRA_TEXT", "") ?: ""
            isRentRoom = intent.extras?.getBoolean("EXTRA_BOOLEAN", false) ?: false
            // The text is inserted verbatim, e.g. "25" gives "您需支付25元".
            findViewById<TextView>(R.id.tv_deduct_detail).text = "您需支付${des}元"
            val rv = findViewById<RecyclerView>(R.id.rv)
            RecycleViewUtils.initLayoutManager(this, rv, choseDialogAdapter)
            setPayInfoListener(this, currentPayTag)
            choseDialogAdapter.setOnItemClickListener(this)
            findViewById<BLTextView>(R.id.tv_sure).onClick {
                choseDialogAdapter.let {
                    // Until checkBalance fills the list, no row exists, so this yields -1 and the
                    // toast is shown.
                    val index = it.data.indexOfFirst { dialogDetails -> dialogDetails.isChecked }
                    if (index == -1) {
                        ToastUtils.showShort(R.string.plz_chose_item)
                    } else {
                        // Every checked index is collected, but only the first one decides the pay
                        // way below.
                        val posArray: MutableList<Int> = ArrayList()
                        it.data.forEachIndexed { index, dialogDetails ->
                            if (dialogDetails.isChecked
                            ) {
                                posArray.add(index)
                            }
                        }
                        // Index 0 maps to way 3 and is treated as paid at once, index 1 to way 1
                        // (WeChat), index 2 to way 2 (Alipay); any other index does nothing.
                        when (posArray[0]) {
                            0 -> {
                                pay(payId, 3, false)
                            }
                            1 -> {
                                pay(payId, 1, true)
                            }
                            2 -> {
                                pay(payId, 2, true)
                            }
                        }
                    }
                }
            }
            checkBalance()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is static, so it is reset here to stop a later resume of another PayActivity
        // from finishing as well.
        if (WXPayEntryActivity.isPay) {
            if (isRentRoom) LiveEventBus.get<Boolean>("REFRESH_RENT_SUCCESS").post(true)
            WXPayEntryActivity.isPay = false
            finish()
        }
    }

    override fun bindTitleRes(): Int = R.string.plz_chose_pay_way

    /**
     * 查询余额并填充支付方式列表
     */
    private fun checkBalance() {
        rxLifeScope.launch({
            val param = RxHttp.get(ApiUser.userMessage).add("page", 1)
            val result = param.awaitResponse<UseBalanceMessage>()
            // This value goes into the first row's label, e.g. 12.5 gives "(剩余¥12.5)".
            val balance = result.user.balance
            choseDialogAdapter.let {
                with(it) {
                    // setList replaces the whole list, so any earlier checked state is discarded.
                    setList(
                        mutableListOf(
                            DialogDetails(
                                getString(R.string.pay_balance) + "(剩余¥${balance})", icon = R.drawable.ic_pay_balance
                            ),
                            DialogDetails(
                                getString(R.string.pay_wechat), icon = R.drawable.ic_pay_weichat
                            ),
                            DialogDetails(
                                getString(R.string.pay_alipay), icon = R.drawable.ic_pay_alipay
                            )
                        )
                    )
                }
            }
        })
    }

    private fun pay(id: Int, way: Int, isShowDialog: Boolean) {
        rxLifeScope.launch({
            val param = RxHttp.get(ApiUser.pay)
                .add("id", id)
                .add("way", way)
            val re = param.awaitResponse<PayInfoRE>()
            // This is false only for the balance path, where payinfo is ignored and the response
            // itself counts as success.
            if (isShowDialog) {
                // Way 2 goes to doAliPay with this screen's tag; any other way goes to weichatPay
                // without one, and its completion is picked up in onResume.
                when (way) {
                    2 -> {
                        doAliPay(re.payinfo, currentPayTag)
                    }
                    else -> {
                        weichatPay(re.payinfo)
                    }
                }
            } else {
                if (isRentRoom) LiveEventBus.get<Boolean>("REFRESH_RENT_SUCCESS").post(true)
                ToastUtils.showShort("支付成功")
                finish()
            }
        }, {
            // On failure, the error message is toasted; the loading indicator is shown when the
            // request starts and dismissed when it ends.
            ToastUtils.showShort(it.msg)
        }, {
            showLoading()
        }, {
            dismissLoading()
        })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val model = choseDialogAdapter.getItem(position)
        // Single-choice rows behave like radio buttons, e.g. tapping position 2 unchecks rows 0
        // and 1; other rows just toggle.
        if (model.singChose) {
            choseDialogAdapter.data.forEachIndexed { index, dialogDetails ->
                dialogDetails.isChecked = (index == position)
            }
        } else {
            model.isChecked = !model.isChecked
        }
        // The whole list is refreshed because several rows may have changed.
        choseDialogAdapter.notifyDataSetChanged()
    }

    override fun onDialogItemClick(state: ShareState, shareBitmap: Bitmap) {
        when (state) {
            ShareState.SAVE -> {
                // Only SAVE is handled, saving the bitmap under a fixed title; every other state
                // is ignored.
                saveBitmap(shareBitmap, "房源预约支付", true)
            }
            else -> {

            }
        }
    }

    override fun paySuccess(type: PayType, tag: String) {
        // A callback is accepted when its tag is this screen's tag or the literal "1"; the pay
        // type is not used.
        if (tag == currentPayTag) {
            if (isRentRoom) LiveEventBus.get<Boolean>("REFRESH_RENT_SUCCESS").post(true)
            finish()
        }else if(tag =="1"){
            if (isRentRoom) LiveEventBus.get<Boolean>("REFRESH_RENT_SUCCESS").post(true)
            finish()
        }
    }

}
