/*
 * Shows the user's balance screen: the current balance, income and expense totals, and a paged
 * list of balance records that can be filtered by record type and by month. Each filter change,
 * pull-to-refresh or "refreshBalance" event calls getData(true), which restarts at page 1, while
 * load-more calls getData(false) to append. The type index and the selected month live in fields
 * that every request reads, so the popup and the date picker only need to update them and reload.
 * The withdraw button checks for a bank card first and then either asks the user to add one or
 * pushes the withdraw fragment onto the back stack.
 */
package com.lj.fjw.user.mine

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.msg
import com.lj.fjw.ui.FragmentContainerActivity
import com.lj.fjw.ui.decoration.DividerDecoration
import com.lj.fjw.ui.dialog.ChoseDialog
import com.lj.fjw.ui.dialog.DialogDetails
import com.lj.fjw.ui.popup.ChoseTypePopup
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.BigDecimalUtils
import com.lj.fjw.util.RecycleViewUtils
import com.lj.fjw.util.onClick
import com.noober.background.view.BLTextView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import rxhttp.await
import rxhttp.wrapper.param.RxHttp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Fragment that shows the balance and its paged record list, and opens recharge, withdraw and bank
 * card screens.
 */
class BalanceFragment : BaseFragment(R.layout.user_mine_balance_fragment) {
    var typePopup: ChoseTypePopup? = null
    private val balanceMessageAdapter by lazy { BalanceMessageAdapter() }
    private lateinit var timePickerView: TimePickerView
    /**
     * Index into typeList and sent as the "type" query value: 0 for all types, 1 for income, 2 for
     * expense.
     */
    var type: Int = 0
    val typeList: MutableList<String> = mutableListOf("全部类型", "收入", "支出")
    /**
     * Sent as the "t" query value. It stays "0" until a month is picked, so the first load sends
     * "0" even though tv_date already shows the current month.
     */
    private var selectedMonth = "0"

    private val choseDialog by lazy {
        ChoseDialog()
    }

    /**
     * Makes the header taller by the status bar height so its content sits below the bar, e.g.
     * 214dp plus a 24px bar. The cast requires cl_bg's parent to be a LinearLayout.
     */
    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        val clBg = requireView().findViewById<ConstraintLayout>(R.id.cl_bg)
        val layoutParams = clBg.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = SizeUtils.dp2px(214F) + statusBarHeight
        super.fitsLayoutOverlap(isDarkFont)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setTopTitle(context?.getString(R.string.balance))
        RecycleViewUtils.initLayoutManager(
            mContext,
            requireView().findViewById(R.id.rv),
            balanceMessageAdapter
        )

        requireView().findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            DividerDecoration(
                ContextCompat.getColor(
                    mContext,
                    R.color.color_line_f6
                ), SizeUtils.dp2px(1F)
            )
        )

        // Pull-to-refresh restarts at page 1, and load-more asks for the page after the last one
        // loaded.
        requireView().findViewById<RecyclerView>(R.id.rv).isNestedScrollingEnabled = false
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            getData(true)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener {
            getData(false)
        }
        initTimePicker()
        getData(true)
        // Any "refreshBalance" event reloads from page 1. The observer is tied to the view's
        // lifecycle, so a view made again on return from withdraw adds no second one.
        LiveEventBus.get("refreshBalance", Boolean::class.java).observe(viewLifecycleOwner) {
            getData(true)
        }
    }

    /**
     * Builds a month picker once; tv_date clicks reuse it.
     */
    private fun initTimePicker() {
        val startDate = Calendar.getInstance()
        // Calendar months start at 0, so index 3 is the fourth month. The picker range runs from
        // the first day of that month up to now.
        startDate[2020, 3] = 1
        val endDate = Calendar.getInstance()
        val nowTime = TimeUtils.millis2String(TimeUtils.getNowMills(), "yyyy年MM月")
        requireView().findViewById<TextView>(R.id.tv_date).text = nowTime


        // A picked month updates two things: the label, shown in the same pattern as the initial
        // text, and selectedMonth as "yyyy-MM". For example, the fifth month of a year is sent as
        // that year followed by "-05". The list then reloads from page 1.
        timePickerView = TimePickerBuilder(context, OnTimeSelectListener { date, v ->
            Log.i("pvTime", "onTimeSelect")
            val format = SimpleDateFormat("yyyy年MM月", Locale.CHINA)
            requireView().findViewById<TextView>(R.id.tv_date).text = format.format(date)
            val simpleDateFormatInfo = SimpleDateFormat("yyyy-MM", Locale.CHINA)
            selectedMonth = simpleDateFormatInfo.format(date)
            getData(true)
        }
        ).setTimeSelectChangeListener {
            Log.i("pvTime", "onTimeSelectChanged")
        }
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setRangDate(startDate, endDate)
            .isDialog(true)
            .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
            .setDividerColor(ContextCompat.getColor(mContext, R.color.colorAccent))
            .setSubmitColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
            .setCancelColor(ContextCompat.getColor(mContext, R.color.color_a9))
            .setTextColorCenter(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
            .setContentTextSize(20)
            .build()

        val mDialog = timePickerView.dialog
        if (mDialog != null) {
            // Stretches the dialog content to full width at the bottom, and gives the window a
            // slide animation and a light dim, so the picker acts as a bottom sheet.
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            timePickerView.dialogContainerLayout.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f) //设置灰度
            }
        }

    }

    /**
     * Sends the current page, type and month and renders the reply. A refresh resets the page to 1
     * before the request is built.
     */
    fun getData(isRefresh: Boolean) {
        if (isRefresh) page = 1
        viewLifecycleOwner.rxLifeScope.launch({
            val data = RxHttp.get(ApiUser.userMessage)
                .add("page", page)
                .add("type", type)
                .add("t", selectedMonth)
                .await(object : ResponseParser<UseBalanceMessage>() {})
            val user = data.user
            // With a balance of 12.5 the text is "¥12.5"; the span on 0..1 makes only the "¥"
            // 16sp.
            val text = "¥" + user.balance
            val spannableString =
                SpannableString(
                    text
                )
            spannableString.setSpan(
                AbsoluteSizeSpan(
                    SizeUtils.sp2px(16F),
                    false
                ), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<TextView>(R.id.tv_money).text = spannableString
            // Both income and expense totals are asserted non-null.
            requireView().findViewById<TextView>(R.id.tv_detail).text =
                "收入: " + BigDecimalUtils.double2StringNoZeros(user.srmoney!!) + "  支出: " + BigDecimalUtils.double2StringNoZeros(
                    user.zcmoney!!
                )

            // The helper gets the record count, the new records and the refresh flag, and its
            // return value becomes the next page number.
            page = RecycleViewUtils.refreshOrLoadMoreSuccess(
                page,
                data.rcount,
                isRefresh,
                balanceMessageAdapter,
                data.message,
                requireView().findViewById<SmartRefreshLayout>(R.id.srl)
            )
        },
            {
                // Shows the error message, then lets the helper end the refresh or load-more state
                // that matches isRefresh.
                ToastUtils.showShort(it.msg)
                RecycleViewUtils.refreshOrLoadMoreError(
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl),
                    isRefresh
                )
            }
        )
    }

    override fun initListener() {
        super.initListener()
        // The withdraw chooser is built with a single bank card option.
        val list: MutableList<DialogDetails> = mutableListOf()
        list.add(
            DialogDetails(
                getString(R.string.bank_card),
                icon = R.drawable.ic_bank
            )
        )

        choseDialog.setChoseItemListener {
            if (it.size != 1) {
                return@setChoseItemListener
            }

            it[0]
        }

        choseDialog
            .init(
                activity,
                getString(R.string.plz_chose_withdraw),
                list
            )

        // EXTRA_INT tells FragmentContainerActivity which screen to host; 4 is used for recharge
        // here.
        requireView().findViewById<BLTextView>(R.id.tv_recharge).setOnClickListener {
            ActivityUtils.startActivity(
                bundleOf("EXTRA_INT" to 4),
                FragmentContainerActivity::class.java
            )
        }

        requireView().findViewById<BLTextView>(R.id.tv_withdraw).onClick {
            getUserData()
        }

        // The popup is created on the first tap, sized to tv_type's width, and reused on later
        // taps, so its listener is only set once.
        requireView().findViewById<TextView>(R.id.tv_type).onClick {
            if (null == typePopup) {
                typePopup = ChoseTypePopup(
                    mContext,
                    typeList,
                    false,
                    requireView().findViewById<TextView>(R.id.tv_type).width,
                    0
                )
                typePopup?.apply {
                    this.setAutoLocatePopup(true)
                        ?.setBackPressEnable(true)
                        ?.setOutSideTouchable(false)
                        ?.setOutSideDismiss(false)
                }
                // The callback gives the chosen index. Picking 2, for example, sets type to 2 and
                // shows "支出", then the list reloads from page 1.
                typePopup?.setChoseTypeListener {
                    type = it
                    val typeName = typeList[it]
                    requireView().findViewById<TextView>(R.id.tv_type).text = typeName
                    getData(true)
                }
            }
            typePopup?.showPopupWindow(requireView().findViewById<TextView>(R.id.tv_type))
        }

        requireView().findViewById<TextView>(R.id.tv_date).onClick {
            timePickerView.show()
        }
    }

    /**
     * Fetches the user's bank cards before withdrawing, because the withdraw screen needs a card.
     */
    private fun getUserData() {
        executeHttpRequest({
            val bankListRE = RxHttp.get(ApiUser.bankList)
                .await(object : ResponseParser<BankListRE>() {})
            // With no card, the dialog's positive action opens the container with EXTRA_INT 5;
            // cancel only dismisses it.
            if (bankListRE.user_bankcard.isEmpty()) {
                QMUIDialog.MessageDialogBuilder(activity)
                    .setTitle(R.string.notify)
                    .setMessage("点击确定添加银行卡")
                    .addAction(R.string.app_cancel) { dialog, _ -> dialog.dismiss() }
                    .addAction(0, R.string.app_open, QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                        dialog.dismiss()
                        ActivityUtils.startActivity(
                            bundleOf("EXTRA_INT" to 5),
                            FragmentContainerActivity::class.java
                        )
                    }
                    .create().show()
            } else {
                // Only the first card in the list is passed, together with the regisnumber and
                // balance from the same reply.
                val fragment = WithDrawFragment.newInstance(
                    bankListRE.regisnumber,
                    bankListRE.balance,
                    bankListRE.user_bankcard[0]
                )
                // The fragment is added to the back stack, so pressing back returns to this
                // screen.
                parentFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment).addToBackStack(null).commit()
            }
        })
    }
}
