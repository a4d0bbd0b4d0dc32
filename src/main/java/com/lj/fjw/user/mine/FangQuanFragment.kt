/*
 * Shows a paged list of room-coupon records with summary totals, filterable by record type and by
 * month. initView sets up the list and pull-to-refresh, loads the first page and builds the month
 * picker, while initListener wires the type popup and the date label. Both filters write a shared
 * field (type or selectedMonth) and then call getData(true). getData resets page to 1, requests
 * the endpoint with page, type and month, fills the totals views and passes the list to
 * RecycleViewUtils. A failed request shows a toast and ends the refresh or load-more state
 * instead.
 */
package com.lj.fjw.user.mine

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.getMsg
import com.lj.fjw.ui.decoration.DividerDecoration
import com.lj.fjw.ui.popup.ChoseTypePopup
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.BigDecimalUtils
import com.lj.fjw.util.RecycleViewUtils
import com.lj.fjw.util.onClick
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.user_mine_fangquan_fragment.*
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * 功能:房券明细
 */
class FangQuanFragment : BaseFragment(R.layout.user_mine_fangquan_fragment) {
    /**
     * Sent as the "type" query parameter; it holds the position picked from typeList, so 0 means
     * the first entry.
     */
    var type = 0;
    var typePopup: ChoseTypePopup? = null
    private val balanceMessageAdapter: BalanceMessageAdapter by lazy { BalanceMessageAdapter() }
    /**
     * Sent as "t"; it stays "0" until a month is picked, after which it holds a "yyyy-MM" string.
     */
    private var selectedMonth = "0"
    /**
     * The popup position serves both as the type value sent to the server and as the index for the
     * label, so this order must match what the server expects.
     */
    val typeList = mutableListOf("全部类型", "获得房券", "核销房券")

    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        // The cast assumes cl_bg sits in a LinearLayout; the height becomes 255dp plus the status
        // bar height so the header background reaches under the status bar.
        val layoutParams = cl_bg.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = SizeUtils.dp2px(255f) + statusBarHeight
        super.fitsLayoutOverlap(isDarkFont)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setTopTitle(context?.getString(R.string.mine_coupons))
        RecycleViewUtils.initLayoutManager(mContext!!, rv, balanceMessageAdapter)
        rv.addItemDecoration(
            DividerDecoration(
                ContextCompat.getColor(mContext!!, R.color.color_line_f6), SizeUtils.dp2px(1f)
            )
        )
        rv.isNestedScrollingEnabled = false
        // Refresh reloads from page 1, while load-more keeps the page value returned by the last
        // successful load.
        srl.setOnRefreshListener { getData(true) }
        srl.setOnLoadMoreListener { getData(false) }
        getData(true)
        initTimePicker()
    }

    private fun getTime(date: Date): String {
        Log.d("getTime()", "choice date millis: ${date.time}")
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return format.format(date)
    }

    private lateinit var timePickerView: TimePickerView
    private fun initTimePicker() {
        val startDate = Calendar.getInstance()
        // The lower bound is fixed and the upper bound is the current moment, so future months
        // cannot be picked.
        startDate.set(2020, Calendar.APRIL, 1)
        val endDate = Calendar.getInstance()
        val nowTime = TimeUtils.millis2String(TimeUtils.getNowMills(), "yyyy年MM月")
        // The label starts at the current month while selectedMonth is still "0", until a month is
        // picked.
        tv_date.text = nowTime
        // On confirm, the label gets the "yyyy年MM月" form, selectedMonth gets the "yyyy-MM" form
        // for the request, and the list reloads from page 1.
        timePickerView = TimePickerBuilder(context
        ) { date: Date, v: View? ->
            //选中事件回调
            Log.i("pvTime", "onTimeSelect")
            val sdf = SimpleDateFormat("yyyy年MM月", Locale.CHINA)
            tv_date.text = sdf.format(date)

            val sdf2 = SimpleDateFormat("yyyy-MM", Locale.CHINA)
            selectedMonth = sdf2.format(date)
            getData(true)
        }
            .setTimeSelectChangeListener { date: Date? -> Log.i("pvTime", "onTimeSelectChanged") } //选中时间改变回调
            .setType(
                booleanArrayOf(
                    true,
                    true,
                    false,
                    false,
                    false,
                    false
                )
            ) //年月日时分秒 的显示与否
            .setRangDate(startDate, endDate) //设置开始时间 结束时间日历
            .isDialog(true) //是否显示为对话框样式
            .addOnCancelClickListener { v -> Log.i("pvTime", "onCancelClickListener") }
            .setDividerColor(ContextCompat.getColor(mContext!!, R.color.colorAccent))
            .setSubmitColor(ContextCompat.getColor(mContext!!, R.color.colorPrimaryDark))
            .setCancelColor(ContextCompat.getColor(mContext!!, R.color.color_a9))
            .setTextColorCenter(ContextCompat.getColor(mContext!!, R.color.colorPrimaryDark))
            .setContentTextSize(20)
            .build()
        val mDialog: Dialog = timePickerView.dialog
        if (mDialog != null) {
            // Places the picker container full width at the bottom of the dialog with no side
            // margins.
            val params = FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            timePickerView.dialogContainerLayout.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                // A low dim amount keeps the screen behind the dialog mostly visible.
                dialogWindow.setDimAmount(0.1f)
            }
        }
    }

    /**
     * 获取数据
     */
    fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        // The first lambda runs the request and fills the views; the second receives any exception
        // the request throws.
        rxLifeScope.launch({
            val useBalanceMessage =
                RxHttp.get(ApiUser.userFangQuan).add("page", page).add("type", type).add("t", selectedMonth)
                    .await(object : ResponseParser<UseBalanceMessage>() {})
            val user = useBalanceMessage.user
            // The shown total is the sum of the two balances, e.g. 3.0 + 2.5 gives 5.5, before it
            // is formatted.
            val total = BigDecimalUtils.double2StringNoZeros(user.fjs + user.qdfjs)
            val tmpMoneyStr = "¥$total"
            val fontSpan = SpannableString(tmpMoneyStr)
            // The span covers only index 0, the "¥" sign, and sets it to 16sp. Passing false means
            // the size is read as pixels, which matches the sp2px conversion.
            fontSpan.setSpan(
                AbsoluteSizeSpan(SizeUtils.sp2px(16f), false),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_money.text = fontSpan
            // qdfjs and fjs fill their own labels, and the total above is their sum.
            tv_sign_fq.text = BigDecimalUtils.double2StringNoZeros(user.qdfjs)
            tv_xf_fq.text = BigDecimalUtils.double2StringNoZeros(user.fjs)
            tv_detail.text =
                "收入: ${BigDecimalUtils.double2StringNoZeros(user.fjssr)}  支出: ${
                    BigDecimalUtils.double2StringNoZeros(
                        user.fjszc
                    )
                }"
            // page is reassigned from the helper's return value, so the next load-more request
            // uses whatever page it returns.
            page = RecycleViewUtils.refreshOrLoadMoreSuccess(
                page,
                useBalanceMessage.rcount,
                isRefresh,
                balanceMessageAdapter,
                useBalanceMessage.message,
                srl
            )
        }, {
            ToastUtils.showShort(getMsg(it))
            // isRefresh tells the helper whether to end the refresh or the load-more indicator.
            RecycleViewUtils.refreshOrLoadMoreError(srl, isRefresh)
        })

    }

    override fun initListener() {
        super.initListener()
        tv_type.onClick {
            // The popup is built once, on the first tap, using tv_type's width at that moment;
            // later taps reuse it.
            if (null == typePopup) {
                val width = tv_type.width
                typePopup = ChoseTypePopup(mContext, typeList, false, width)
                // The back key dismisses the popup, but touches outside it do not.
                typePopup?.setAutoLocatePopup(true)?.setBackPressEnable(true)
                    ?.setOutSideTouchable(false)?.setOutSideDismiss(false)

                typePopup?.setChoseTypeListener { position: Int ->
                    type = position
                    tv_type.text = typeList[position]
                    getData(true)
                }
            }
            typePopup?.showPopupWindow(tv_type)
        }
        tv_date.onClick {
            // timePickerView is lateinit and assigned only in initTimePicker, so this tap works
            // only after initView has run.
            timePickerView.show()
        }

    }
}
