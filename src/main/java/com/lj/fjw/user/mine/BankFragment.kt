/*
 * Shows the user's bank cards in a list loaded from the bank list endpoint and lets the user open,
 * add or delete a card. initView sets up the list and builds the add-card footer, then loads the
 * data; getFooterView must run first because getUserData reads footerView. getUserData runs again
 * on every "bankRefresh" event and after each delete, and it replaces the whole list each time.
 * Tapping a row or the footer opens AddBankCardFragment on the back stack. Tapping delete asks for
 * confirmation before calling the server.
 */
package com.lj.fjw.user.mine

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.RecycleViewUtils
import com.lj.fjw.util.onClick
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class BankFragment : BaseFragment(R.layout.bank_fragment), OnItemChildClickListener,
    OnItemClickListener {
    private val bankListAdapter by lazy { BankListAdapter() }
    /**
     * Set only by getFooterView; reading it before initView has called that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var footerView: View
    companion object {

    }

    override fun printLifeLog(): Boolean = true

    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        // Always passes true, whatever the caller asked for.
        super.fitsLayoutOverlap(true)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setTopTitle(context?.getString(R.string.bank_card))
        // context!! throws if the fragment is not attached when this runs.
        RecycleViewUtils.initLayoutManager(context!!, requireView().findViewById(R.id.rv), bankListAdapter)
        getFooterView()
        bankListAdapter.addChildClickViewIds(R.id.tv_del)
        bankListAdapter.setOnItemClickListener(this)
        bankListAdapter.setOnItemChildClickListener(this)
        getUserData()
        // Bound to this fragment's lifecycle; any non-null value, true or false, triggers a
        // reload.
        LiveEventBus.get("bankRefresh", Boolean::class.java).observe(this, Observer {
            it?.let {
                getUserData()
            }
        })
    }

    override fun initListener() {
        super.initListener()
    }

    private fun getFooterView(): View {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv)
        val parent = rv.parent as ViewGroup
        // The parent supplies layout params, but attachToRoot is false so the adapter alone
        // attaches the footer.
        footerView = layoutInflater.inflate(R.layout.footer_add_bank, parent, false)
        footerView.findViewById<View>(R.id.ll_add_bank).onClick {
            // A default-constructed UserBankcard is passed, unlike onItemClick which passes an
            // existing card; add plus addToBackStack keeps this list underneath so Back returns to
            // it.
            val addBankCardFragment = AddBankCardFragment.newInstance(UserBankcard())
            parentFragmentManager.beginTransaction().add(R.id.fragment_container, addBankCardFragment).addToBackStack(null).commit()
        }
        return footerView
    }


    //显示或者隐藏
    private fun getUserData() {
        executeHttpRequest({
            val reBody = RxHttp.get(ApiUser.bankList).await(object : ResponseParser<BankListRE>() {})
            // The footer shows only for an empty list: 0 cards adds it, 2 cards removes it.
            if (reBody.user_bankcard.isNotEmpty()) {
                bankListAdapter.removeFooterView(footerView)
            } else {
                bankListAdapter.addFooterView(footerView)
            }
            // Copies into a mutable list the adapter can own and change.
            bankListAdapter.setNewInstance(reBody.user_bankcard.toMutableList())
        })

    }

    internal fun delete(id: Int) {
        executeHttpRequest({
            RxHttp.get(ApiUser.deleteBankCard)
                .add("id",id)
                .await(object : ResponseParser<String>() {})
            // Runs only after the delete request's await returns, so the reload reflects the
            // deletion.
            getUserData()
        })

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when(view.id) {
            R.id.tv_del -> {
                // A card without an id returns without showing the dialog.
                val id = bankListAdapter.getItem(position).id?:return
                QMUIDialog.MessageDialogBuilder(activity)
                    .setTitle(R.string.notify)
                    .setMessage("点击确定删除该银行卡")
                    .addAction(R.string.app_cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .addAction(0, R.string.app_open, QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                        dialog.dismiss()
                        // Deletion happens only from the confirm action, after the dialog is
                        // dismissed.
                        delete(id)
                    }
                    .create().show()
            }
        }

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The tapped card itself goes to the edit screen.
        val item = bankListAdapter.getItem(position)
        val addBankCardFragment = AddBankCardFragment.newInstance(item)
        parentFragmentManager.beginTransaction().add(R.id.fragment_container, addBankCardFragment).addToBackStack(null).commit()
    }

}
