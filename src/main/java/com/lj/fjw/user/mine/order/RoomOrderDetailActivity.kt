/*
 * Shows one room order's detail for either a user or a merchant, with the role and order id taken
 * from the launching intent. initView reads those extras, getData loads the detail from the role's
 * endpoint, and setUiData fills the listing header, the rent-payment rows and the status and price
 * block. The bottom operate button is tagged "use" or "apply" while rendering, and initListener
 * reads that tag to start either the coupon flow (chooser, count input, fqpay request, QR dialog)
 * or a dial prompt. A merchant tapping a rent row picks WeChat, Alipay or balance, which posts to
 * the merchant pay endpoint. A paySuccess carrying TAG, the WXPayEntryActivity.isPay flag seen in
 * onResume, or a balance payment each reload the detail through getData.
 */
package com.lj.fjw.user.mine.order

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lj.fjw.App
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.getMsg
import com.lj.fjw.merchant.ApiMerchant
import com.lj.fjw.pay.PayInfoListener
import com.lj.fjw.pay.PayInfoRE
import com.lj.fjw.pay.PayType
import com.lj.fjw.ui.dialog.ChoseDialog
import com.lj.fjw.ui.dialog.DialogDetails
import com.lj.fjw.ui.dialog.HxQRCodeDialog
import com.lj.fjw.ui.dialog.ShareDialogClickListener
import com.lj.fjw.ui.dialog.ShareState
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.mine.AddUserAddressActivity
import com.lj.fjw.user.mine.PayRE
import com.lj.fjw.user.mine.Scan
import com.lj.fjw.user.mine.UserInfoRE
import com.lj.fjw.util.BigDecimalUtils
import com.lj.fjw.util.NumberUtil
import com.lj.fjw.util.RecycleViewUtils
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.UserType
import com.lj.fjw.util.onClick
import com.lj.fjw.wxapi.WXPayEntryActivity
import com.noober.background.view.BLTextView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

import kotlin.math.roundToInt

/**
 * 房源订单详情
 */
class RoomOrderDetailActivity : BaseActivity(R.layout.room_order_detail_activity),
    OnItemChildClickListener, ShareDialogClickListener, PayInfoListener {

    /**
     * Gates the coupon flow in initListener. It is first taken from the stored user profile in
     * initView and can later be replaced by the result of AddUserAddressActivity in
     * onActivityResult.
     */
    var isHasAddress: Boolean = false

    companion object {
        /**
         * Passed to setPayInfoListener and doAliPay, and compared in paySuccess, so a reload
         * happens only for payment results that carry this tag.
         */
        const val TAG = "RoomOrderDetailActivity"
    }

    /**
     * Order id from the EXTRA_INT extra, or -1 when that key is absent; it is sent unchanged as
     * "id" to every request here.
     */
    private var id = -1
    /**
     * Id of the rent row most recently tapped. It is stored before the payment chooser opens so
     * the chooser callback can send it as "rid".
     */
    private var rid = -1
    /**
     * A single chooser instance is reused on every "use" tap; its listener and items are set again
     * each time before it is shown.
     */
    private val choseDialog by lazy { ChoseDialog() }
    /**
     * Matched in onActivityResult so only the result from the address screen updates isHasAddress.
     */
    private val requestCode = 1024

    /**
     * Starts as User and is replaced from the EXTRA_ENUM_TYPE extra in initView. It picks the
     * detail endpoint and the price labels, and decides whether rent rows can be paid.
     */
    private var userType = UserType.User

    /**
     * Lazy, so the adapter is built on first access at the RecycleViewUtils call, which comes
     * after userType is read from the intent; touching it before that line would bind it to the
     * default User role.
     */
    private val roomDetailPayAdapter: RoomDetailPayAdapter by lazy { RoomDetailPayAdapter(userType) }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ConstraintLayout>(R.id.top_bar).setBackgroundResource(R.drawable.top_bar_grad)
        findViewById<ImageView>(R.id.iv_top_back).setImageResource(R.mipmap.ic_back_white)
        // With no extras the method returns here, so the list is not set up, nothing is loaded and
        // no pay listener is registered.
        val extras = intent.extras ?: return
        id = extras.getInt("EXTRA_INT", -1)
        userType = intent.extras?.getSerializable("EXTRA_ENUM_TYPE") as UserType

        // The address counts as present only when the profile detail has a non-zero district and a
        // non-blank address; a missing profile or detail gives false.
        isHasAddress = UserMangerUtils.getUserData()?.detail?.run {
            district != 0 && address.isNotBlank()
        } ?: false

        RecycleViewUtils.initLayoutManager(
            this,
            findViewById(R.id.rv),
            roomDetailPayAdapter
        )
        // Only merchants get click callbacks on tv_pay, so the "pay" branch in onItemChildClick
        // is reached only for merchants.
        if (userType == UserType.Merchant) {
            roomDetailPayAdapter.addChildClickViewIds(R.id.tv_pay)
        }
        roomDetailPayAdapter.setOnItemChildClickListener(this)
        // The first load starts before the pay listener is registered; getData runs
        // asynchronously, so registration does not wait for the response.
        getData(id)
        setPayInfoListener(this, TAG)
    }

    /**
     * Chooses the detail URL from userType and parses the reply into RoomOrderDetailRE inside
     * rxLifeScope, so the request is tied to this activity's lifecycle. On failure it only shows a
     * toast and leaves the screen as it was. It is called again after each completed payment to
     * refresh the screen.
     */
    private fun getData(id: Int) {
        val url = when (userType) {
            UserType.User -> ApiUser.roomOrderDetail
            UserType.Merchant -> ApiMerchant.roomDetail
        }
        rxLifeScope.launch({
            val re = RxHttp.get(url)
                .add("id", id)
                .await(object : ResponseParser<RoomOrderDetailRE>() {})
            setUiData(re)
        }, {
            ToastUtils.showShort(getMsg(it))
        })
    }

    /**
     * release holds the listing and subscribe, which can be null, holds the reservation. The
     * layout is written in place, so views that no branch touches keep their layout visibility.
     * The layout string turns two hyphens into room labels, for example "3-2-1" becomes "3室2厅1卫".
     */
    private fun setUiData(data: RoomOrderDetailRE) {
        val release = data.release
        val subscribe = data.subscribe
        findViewById<TextView>(R.id.tv_title).text = release.title
        findViewById<TextView>(R.id.tv_district_name).text =
            "${release.position} ${release.cellName}"
        // 建筑面积
        findViewById<TextView>(R.id.tv_build_area).text =
            "套内${BigDecimalUtils.stringNoZeros(release.buildArea)}m²"
        // 户型
        findViewById<TextView>(R.id.tv_houseType).text =
            release.houseType.replaceFirst("-", "室")
                .replaceFirst("-", "厅") + "卫"
        // 装修程度
        findViewById<TextView>(R.id.tv_house_decoration).text =
            if (release.fitment == 1) "已装修" else "未装修"
        findViewById<TextView>(R.id.tv_pay_status).text = release.addPrice
        findViewById<TextView>(R.id.tv_zjnx).text = release.zjnf.toString()

        // Replaces the adapter rows with the order's rent entries on every load, so a reload after
        // payment shows the updated rows.
        roomDetailPayAdapter.setList(data.rent)

        // A stype of 0 hides the type badge and shows the cash-percentage and coupon blocks, where
        // a null subscribe is passed straight to the formatter. Any other stype shows the rent
        // block with the expected price in 元 and hides cl_five.
        if (release.stype == 0) {
            findViewById<BLTextView>(R.id.tv_type).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_one).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_two).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cash).text = BigDecimalUtils.stringNoZeros(release.cash) + "%"
            findViewById<TextView>(R.id.tv_fjs).text = BigDecimalUtils.stringNoZeros(subscribe?.moneyfj)
        } else {
            findViewById<ConstraintLayout>(R.id.cl_three).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_five).visibility = View.GONE
            findViewById<TextView>(R.id.tv_rent_price).text = BigDecimalUtils.stringNoZeros(release.expectPrice) + "元"
        }

        // Only the first comma-separated picture URL is loaded into the single image view.
        val split = release.pics.split(",")
        if (split.isNotEmpty()) {
            Glide.with(this)
                .load(split[0])
                .into(findViewById<QMUIRadiusImageView>(R.id.iv_single_pic))
        }

        // zt selects the status text and whether the operate button (cl_four) shows. A value other
        // than 0, 1 or 2 leaves this block exactly as the layout defines it.
        when (release.zt) {
            0 -> {
                findViewById<ConstraintLayout>(R.id.cl_four).visibility = View.GONE
                // A reservation with isAgree equal to 0 counts as booked. Only when stype is also
                // 0 does the "use" button appear, and the tag set here is what initListener
                // switches on.
                if (subscribe != null && subscribe.isAgree == 0) {
                    findViewById<TextView>(R.id.tv_post_status).text = "已预约"
                    if (release.stype == 0) {
                        findViewById<ConstraintLayout>(R.id.cl_four).visibility = View.VISIBLE
                        findViewById<BLTextView>(R.id.tv_operate).text = "使用房券"
                        findViewById<BLTextView>(R.id.tv_operate).tag = "use"
                        findViewById<TextView>(R.id.tv_title_room).text = "应付房款"
                        findViewById<TextView>(R.id.tv_price).text =
                            "${BigDecimalUtils.stringNoZeros(release.expectPrice)}万"
                    }
                } else {
                    // Without an agreed reservation the order is pending. Merchants also get the
                    // title "实际房价", while users see only the price under the layout's default
                    // title.
                    findViewById<TextView>(R.id.tv_post_status).text = "待处理"
                    if (userType == UserType.Merchant) {
                        findViewById<TextView>(R.id.tv_title_room).text = "实际房价"
                        findViewById<TextView>(R.id.tv_price).text =
                            "${BigDecimalUtils.stringNoZeros(release.expectPrice)}万"
                    } else {
                        findViewById<TextView>(R.id.tv_price).text =
                            "${BigDecimalUtils.stringNoZeros(release.expectPrice)}万"
                    }
                }
            }
            1 -> {
                findViewById<TextView>(R.id.tv_post_status).text = "进行中"
                if (userType == UserType.Merchant) {
                    findViewById<TextView>(R.id.tv_title_room).text = "实际房价"
                    findViewById<TextView>(R.id.tv_price).text =
                        "${BigDecimalUtils.stringNoZeros(release.expectPrice)}万"
                } else {
                    findViewById<TextView>(R.id.tv_price).text =
                        "${BigDecimalUtils.stringNoZeros(release.expectPrice)}万"
                    // Users see the appeal button tagged "apply" only when yq is positive;
                    // otherwise cl_four is hidden.
                    if (data.release.yq > 0) {
                        findViewById<ConstraintLayout>(R.id.cl_four).visibility = View.VISIBLE
                        findViewById<BLTextView>(R.id.tv_operate).text = "申诉"
                        findViewById<BLTextView>(R.id.tv_operate).tag = "apply"
                    }else{
                        findViewById<ConstraintLayout>(R.id.cl_four).visibility = View.GONE
                    }
                }
            }
            2 -> {
                // A completed order never shows the operate button, for either role.
                findViewById<ConstraintLayout>(R.id.cl_four).visibility = View.GONE
                findViewById<TextView>(R.id.tv_post_status).text = "已完成"
                if (userType == UserType.Merchant) {
                    findViewById<TextView>(R.id.tv_title_room).text = "实际房价"
                    findViewById<TextView>(R.id.tv_price).text =
                        "${BigDecimalUtils.stringNoZeros(release.expectPrice)}万"
                } else {
                    findViewById<TextView>(R.id.tv_price).text =
                        "${BigDecimalUtils.stringNoZeros(release.expectPrice)}万"
                }
            }
        }

    }

    /**
     * The single click handler dispatches on the tag written by setUiData; a null or unknown tag
     * does nothing.
     */
    override fun initListener() {
        super.initListener()
        findViewById<BLTextView>(R.id.tv_operate).onClick {
            when (it.tag) {
                "use" -> {
                    // Coupon use requires an address. Without one, a dialog offers to open the
                    // address screen for a result instead of starting the flow.
                    if (isHasAddress) {
                        rxLifeScope.launch({
                            // Fetches the coupon balances first, so the chooser labels can show
                            // qdfjs and fjs in parentheses; a failure shows a toast and no
                            // chooser.
                            val fj = RxHttp.get(ApiUser.fj)
                                .await(object : ResponseParser<Fj>() {})
                            val sign =
                                App.instance().getString(R.string.use_sign_fq) + "(${
                                    BigDecimalUtils.double2StringNoZeros(
                                        fj.qdfjs
                                    )
                                })"
                            val xf =
                                App.instance().getString(R.string.use_xf_fq) + "(${
                                    BigDecimalUtils.double2StringNoZeros(
                                        fj.fjs
                                    )
                                })"
                            val fqList = mutableListOf(
                                DialogDetails(sign),
                                DialogDetails(xf)
                            )
                            // Only a single-item selection is acted on. Index 0 or 1 becomes the
                            // fqType that showChoseDialog later passes to pay as "t".
                            choseDialog.setChoseItemListener { list ->
                                if (list.size == 1) {
                                    when (list[0]) {
                                        0 -> {
                                            showChoseDialog(0)
                                        }
                                        1 -> {
                                            showChoseDialog(1)
                                        }
                                    }
                                }
                            }
                            choseDialog.init(
                                this@RoomOrderDetailActivity,
                                getString(R.string.plz_chose_fq_type),
                                fqList
                            )
                            choseDialog.show()
                        }, {
                            ToastUtils.showShort(getMsg(it))
                        })
                    } else {
                        QMUIDialog.MessageDialogBuilder(mActivity)
                            .setTitle(R.string.notify)
                            .setMessage(R.string.plz_chose_area)
                            .addAction(
                                R.string.app_cancel
                            ) { dialog, _ -> dialog.dismiss() }
                            .addAction(
                                0,
                                R.string.app_open,
                                QMUIDialogAction.ACTION_PROP_NEGATIVE
                            ) { dialog, _ ->
                                dialog.dismiss()
                                // The reply comes back to onActivityResult with this.requestCode,
                                // where isHasAddress is updated.
                                ActivityUtils.startActivityForResult(
                                    this@RoomOrderDetailActivity,
                                    AddUserAddressActivity::class.java,
                                    requestCode
                                )
                            }.create().show()
                    }

                }
                "apply" -> {
                    QMUIDialog.MessageDialogBuilder(mActivity)
                        .setTitle(R.string.notify)
                        .setMessage("点击确定拨打客服电话02300000000")
                        .addAction(
                            R.string.app_cancel
                        ) { dialog, _ -> dialog.dismiss() }
                        .addAction(
                            0,
                            R.string.app_open,
                            QMUIDialogAction.ACTION_PROP_NEGATIVE
                        ) { dialog, _ ->
                            dialog.dismiss()
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            val intent = Intent(Intent.ACTION_DIAL)
                            val data = Uri.parse("tel:02300000000")
                            intent.data = data
                            startActivity(intent)
                        }.create().show()

                }
            }
        }
    }

    /**
     * fqType is the coupon type picked in the chooser and money is the coupon count typed by the
     * user, sent as entered.
     */
    private fun pay(fqType: Int, money: String) {
        // Sends the order id, coupon type and typed count to fqpay. The oid and money in the
        // response become the QR payload, so the code shows the server's amount, not the typed
        // one.
        rxLifeScope.launch({
            val payRE = RxHttp.get(ApiUser.fqpay)
                .add("id", id)
                .add("t", fqType)
                .add("money", money)
                .await(object : ResponseParser<PayRE>() {})
            // The QR payload always carries type = 1 whatever coupon type was chosen, together with
            // the order id and amount returned by the server.
            val scanStr = GsonUtils.toJson(
                Scan(
                    type = 1,
                    id = payRE.oid,
                    content = payRE.money
                )
            )
            // Encoding runs on the IO dispatcher and returns to the launch context for the dialog.
            // The size is 66% of the screen width, so a 1080 px wide screen gives 712.8, which
            // rounds to 713 px, drawn in black.
            val bitmap = withContext(Dispatchers.IO) {
                QRCodeEncoder.syncEncodeQRCode(
                    scanStr,
                    (resources.displayMetrics.widthPixels * 0.66).roundToInt(),
                    ContextCompat.getColor(mContext!!, android.R.color.black)
                )
            }
            // The dialog receives the count the user typed, while the bitmap encodes the server's
            // money value.
            HxQRCodeDialog().init(this@RoomOrderDetailActivity, bitmap, money).show()
        }, {
            ToastUtils.showShort(getMsg(it))
        })
    }

    /**
     * Asks for a coupon count with a numeric keyboard. Confirming checks the text with NumberUtil
     * before calling pay with the chosen type.
     */
    private fun showChoseDialog(fqType: Int) {
        val builder = QMUIDialog.EditTextDialogBuilder(this)
            .setInputType(InputType.TYPE_CLASS_NUMBER)
        builder.setTitle("提示")
            .setPlaceholder("请输入房券数量")
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .addAction(
                "取消"
            ) { dialog, _ ->
                KeyboardUtils.hideSoftInput(this)
                dialog.dismiss()
            }
            .addAction(
                0,
                "确定",
                QMUIDialogAction.ACTION_PROP_NEGATIVE
            ) { dialog, _ ->
                val number = builder.editText.text.toString()
                // Returning from the action lambda skips dismiss, so the dialog stays open with
                // the input and the user can correct it after the toast.
                if (!NumberUtil.isNumType(number, NumberUtil.NumType.IntNumber)) {
                    ToastUtils.showShort(R.string.plz_input_fq_number)
                    return@addAction
                }
                // The request starts before the dialog closes. Its result and QR dialog arrive
                // asynchronously through pay's own scope.
                pay(fqType, number)
                dialog.dismiss()
            }.create().show()

    }

    /**
     * Any result other than RESULT_OK is ignored. For the address request, a missing or blank
     * EXTRA_STRING sets isHasAddress back to false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == this.requestCode) {
            val addr = data?.getStringExtra("EXTRA_STRING")
            isHasAddress = !addr.isNullOrBlank()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so each WeChat payment triggers only one refresh
        // even if the activity resumes several times.
        if (WXPayEntryActivity.isPay) {
            WXPayEntryActivity.isPay = false
            getData(id)
        }
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The row is read before the view id is checked, so any registered child click fetches the
        // item at that position.
        val data = roomDetailPayAdapter.getItem(position)
        when (view.id) {
            R.id.tv_pay -> {
                when (view.tag) {
                    "pay" -> {
                        // rid is written even for rows whose payment is then skipped, so it always
                        // holds the last tapped "pay" row.
                        rid = data.id
                        // Payment is started only for rows whose isAgree is 0; other rows ignore
                        // the tap.
                        if (data.isAgree == 0) {
                            // User info is fetched first so the balance option can show the
                            // current balance in parentheses.
                            executeHttpRequest({
                                val userInfo =
                                    RxHttp.get(ApiUser.userInfo)
                                        .await(object : ResponseParser<UserInfoRE>() {})
                                val wechatStr =
                                    App.instance().getString(R.string.weichat)
                                val alipayStr =
                                    App.instance().getString(
                                        R.string.alipay
                                    )
                                val balanceStr =
                                    App.instance().getString(
                                        R.string.balance
                                    ) + "(${userInfo.user.balance})"
                                val list =
                                    mutableListOf(
                                        DialogDetails(
                                            wechatStr,
                                            icon = R.drawable.ic_pay_weichat
                                        ),
                                        DialogDetails(
                                            alipayStr,
                                            icon = R.drawable.ic_pay_alipay
                                        ),
                                        DialogDetails(
                                            balanceStr,
                                            icon = R.drawable.ic_pay_balance
                                        )
                                    )
                                // Unlike the coupon chooser, a new dialog instance is created on
                                // every tap.
                                val payDialog = ChoseDialog()
                                // Maps the chosen index to the way code sent to the server: 0
                                // gives 1 (WeChat), 1 gives 2 (Alipay) and 2 gives 3 (balance).
                                payDialog.setChoseItemListener {
                                    if (it.size == 1) {
                                        when (it[0]) {
                                            0 -> {
                                                // 微信
                                                payRentMoney(id, 1, rid)
                                            }
                                            1 -> {
                                                // 支付宝
                                                payRentMoney(id, 2, rid)
                                            }
                                            2 -> {
                                                // 余额
                                                payRentMoney(id, 3, rid)
                                            }
                                        }
                                    }
                                }
                                payDialog.init(
                                    this, getString(R.string.plz_chose_pay_way),
                                    list
                                )
                                payDialog.show()
                            }, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the order id, way code and row id to the merchant pay endpoint. For WeChat and Alipay
     * the returned payinfo is handed to the platform helper, with TAG passed for Alipay. Balance
     * has no outside step, so the detail reloads at once; other way codes do nothing after the
     * request.
     */
    private fun payRentMoney(
        id: Int,
        way: Int,
        rid: Int
    ) {
        rxLifeScope.launch({
            val payInfo = RxHttp.postForm(ApiMerchant.merChantPay)
                .add("id", id)
                .add("way", way)
                .add("rid", rid)
                .await(object : ResponseParser<PayInfoRE>() {})
            when (way) {
                1 -> {
                    weichatPay(payInfo.payinfo)
                }
                2 -> {
                    doAliPay(payInfo.payinfo, TAG)
                }
                3 -> {
                    getData(id)
                }
            }
        }, {
            ToastUtils.showShort(getMsg(it))
        })
    }

    /**
     * Only SAVE is handled, and it saves the shared bitmap under the title "支付租金"; every other
     * share state is ignored.
     */
    override fun onDialogItemClick(state: ShareState, shareBitmap: Bitmap) {
        when (state) {
            ShareState.SAVE -> {
                saveBitmap(
                    shareBitmap,
                    "支付租金",
                    true
                )
            }
            else -> {
            }
        }
    }

    /**
     * Reloads only when the result carries this activity's TAG, so payments tagged by other
     * screens do not refresh this one.
     */
    override fun paySuccess(type: PayType, tag: String) {
        if (tag == TAG) {
            getData(id)
        }
    }
}
