/*
 * Shows a merchant's paged list of records under a header of money totals, filtered by a type
 * chosen from a popup and a month chosen from a bottom picker dialog. Both filters live in fields
 * (type and t), and every change to them calls getData(true). That call resets paging, sends page,
 * type and t as query parameters, fills the header TextViews from the response's user object and
 * passes the list to RecycleViewUtils along with the SmartRefreshLayout. Pull-to-refresh reloads
 * from the first page, while load-more requests whatever page the helper last returned.
 */
package com.lj.fjw.merchant.mine

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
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
import com.lj.fjw.merchant.ApiMerchant
import com.lj.fjw.ui.decoration.DividerDecoration
import com.lj.fjw.ui.popup.ChoseTypePopup
import com.lj.fjw.util.BigDecimalUtils
import com.lj.fjw.util.RecycleViewUtils
import com.lj.fjw.util.onClick
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import rxhttp.await
import rxhttp.wrapper.param.RxHttp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HxFragment:BaseFragment(R.layout.merchant_mine_hx_fragment) {
    /**
     * Index into typeList of the chosen filter, sent as the "type" query parameter; 0 matches the
     * first entry.
     */
    var type = 0

    /**
     * Assigned only in initTimePicker; the tv_date click handler calls show() on it, so
     * initTimePicker must have run before that click.
     */
    private lateinit var timePickerView: TimePickerView

    /**
     * Built on the first tv_type click and reused afterwards, so its listener and settings are
     * applied once.
     */
    var typePopup : ChoseTypePopup?=null

    private val hxMessageAdapter by lazy { HxMessageAdapter() }

    /**
     * Month filter sent as "t"; starts as "0" and becomes a yyyy-MM string once a month is picked
     * in the dialog.
     */
    private var t = "0"

    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        val sts = ImmersionBar.getStatusBarHeight(this)
        val headerBg = requireView().findViewById(R.id.cl_bg) as ConstraintLayout
        val params = headerBg.layoutParams as LinearLayout.LayoutParams
        // Header height is the status bar height plus 255dp, e.g. a 24px bar at 3x density gives
        // 24 + 765 = 789px; the params object is changed in place, and the cast requires cl_bg's
        // parent to be a LinearLayout.
        params.height = sts + SizeUtils.dp2px(255f)
        super.fitsLayoutOverlap(isDarkFont)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setTopTitle(context?.getString(R.string.mine_hx))
        RecycleViewUtils.initLayoutManager(mContext, requireView().findViewById(R.id.rv), hxMessageAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv).addItemDecoration(DividerDecoration(ContextCompat.getColor(mContext,R.color.color_line_f6),SizeUtils.dp2px(1F)))
        requireView().findViewById<RecyclerView>(R.id.rv).isNestedScrollingEnabled = false
        // Refresh restarts from page 1, while load-more keeps the current page so the next chunk
        // is appended.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl)
            .setOnRefreshListener {
                getData(true)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.srl)
            .setOnLoadMoreListener {
                getData(false)
            }
        // The first request runs before initTimePicker, so it uses t = "0" even though tv_date
        // will show the current month.
        getData(true)
        initTimePicker()
    }

    private fun getTime(date: Date): String {
        Log.d("getTime()", "choice date millis: " + date.time)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return format.format(date)
    }

    private fun initTimePicker() {
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based; endDate stays at the current moment, which closes the
        // selectable range.
        startDate.set(2020, 3, 1)
        val endDate = Calendar.getInstance()
        val millis = TimeUtils.getNowMills() // 当前系统时间的毫秒值
        // Label for the current month, shown in tv_date until the user picks another.
        val monthLabel = TimeUtils.millis2String(millis,"yyyy年MM月")
        requireView().findViewById<TextView>(R.id.tv_date).setText(monthLabel)
        timePickerView = TimePickerBuilder(context
            ) { date: Date?, v: View? ->
                Log.i("pvTime", "onTimeSelect")

                val format = SimpleDateFormat("yyyy年MM月",Locale.CHINA)
                requireView().findViewById<TextView>(R.id.tv_date).setText(format.format(date))

                // The picked date is reformatted as yyyy-MM for the request, and getData(true)
                // then reloads from page 1 with it.
                t = SimpleDateFormat("yyyy-MM",Locale.CHINA).format(date)
                getData(true)
            }
            .setTimeSelectChangeListener { date: Date? -> Log.i("pvTime", "onTimeSelectChanged") } //切换选择的时间
            .setType(booleanArrayOf(true, true, false, false, false, false)) // 只显示年月
            .setRangDate(startDate, endDate) //起始终止年月日设定
            .isDialog(true) //是否显示为对话框样式
            .addOnCancelClickListener { view: View? ->
                Log.i("pvTime", "onCancelClickListener")
            }
            .setDividerColor(ContextCompat.getColor(mContext,R.color.colorAccent)) //设置分割线的颜色
            .setSubmitColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark)) //确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(mContext,R.color.color_a9)) //取消按钮文字颜色
            .setTextColorCenter(ContextCompat.getColor(mContext,R.color.colorPrimaryDark))
            .setContentTextSize(20)
            .build()
        val mDialog: Dialog? = timePickerView.getDialog()
        if (mDialog != null) {
            // The picker container is stretched to full width with no side margins and anchored at
            // the bottom, matching the window gravity set below.
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            timePickerView.getDialogContainerLayout().setLayoutParams(params)
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                // 修改底部对话框设置
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f) //设置灰度，屏幕其他部分的暗度，类似遮罩
            }
        }
    }

    fun getData(isRefresh:Boolean){
        if (isRefresh){
            // Only a refresh resets the page; load-more sends whatever page the last successful
            // response stored.
            page = 1
        }
        rxLifeScope.launch({
            val re = RxHttp.get(ApiMerchant.writeoffList)
                .add("page",page)
                .add("type",type)
                .add("t",t)
                .await(object : ResponseParser<HxRE>() {})
            val user = re.user
            // The total is the sum of the two values as doubles, e.g. 12.5 + 3.5 = 16.0, before
            // BigDecimalUtils formats it.
            val allM = BigDecimalUtils.double2StringNoZeros(user.qdfjsa.toDouble()+user.fjsa.toDouble())
            requireView().findViewById<TextView>(R.id.tv_money).text = allM
            requireView().findViewById<TextView>(R.id.tv_sign_fq).text = BigDecimalUtils.stringNoZeros(user.qdfjsa)
            requireView().findViewById<TextView>(R.id.tv_xf_fq).text = BigDecimalUtils.stringNoZeros(user.fjsa)
            requireView().findViewById<TextView>(R.id.tv_detail).text = "签到房券: "+BigDecimalUtils.stringNoZeros(user.qdfjsb)+"  消费房券: "+BigDecimalUtils.stringNoZeros(user.fjsb)
            // The helper receives rcount, the refresh flag, the message list and the refresh
            // layout, and its return value becomes the page for the next load.
            page = RecycleViewUtils.refreshOrLoadMoreSuccess(
                page,
                re.rcount,isRefresh,hxMessageAdapter,
                re.message, requireView().findViewById(R.id.srl))
        },{
            // On failure the message is toasted and the refresh layout is handed to
            // refreshOrLoadMoreError together with isRefresh.
            ToastUtils.showShort(it.getMsg())
            RecycleViewUtils.refreshOrLoadMoreError(requireView().findViewById(R.id.srl),isRefresh)
        })
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<TextView>(R.id.tv_type).onClick {
           if (typePopup == null){
               // The popup width is taken from tv_type's width at the moment of the first click.
               typePopup = ChoseTypePopup(mContext,typeList, false, requireView().findViewById<TextView>(R.id.tv_type).width)
               typePopup?.setAutoLocatePopup(true)
                   ?.setBackPressEnable(true)
                   ?.setOutSideTouchable(false)
                   ?.setOutSideDismiss(false)
               typePopup?.setChoseTypeListener {
                   // The chosen index becomes type, selects the label from typeList for tv_type
                   // and triggers a reload from page 1.
                   type = it
                   val choseType = typeList[it]
                   requireView().findViewById<TextView>(R.id.tv_type).text = choseType
                   getData(true)
               }
           }
            typePopup?.showPopupWindow(requireView().findViewById(R.id.tv_type))
        }

        requireView().findViewById<TextView>(R.id.tv_date).onClick {
            timePickerView.show()
        }
    }

    /**
     * Labels in index order: position i is shown for, and sent as, type value i.
     */
    val typeList = mutableListOf("全部类型", "签到房券", "消费房券")
}
