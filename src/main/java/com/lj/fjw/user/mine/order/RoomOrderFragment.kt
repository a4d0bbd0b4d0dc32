/*
 * Lists room orders for either a user or a merchant, with paging and pull-to-refresh. The creation
 * arguments supply a status code and a user type, and initView reads them before anything touches
 * the adapter. Each resume or refresh fetches page 1, and load-more fetches the current page. The
 * status and page go as query parameters to the endpoint chosen by user type. Tapping a row opens
 * the detail screen with that order's id and the same user type.
 */
package com.lj.fjw.user.mine.order

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.msg
import com.lj.fjw.merchant.ApiMerchant
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.RecycleViewUtils
import com.lj.fjw.util.UserType
import kotlinx.android.synthetic.main.room_order_fragment.*
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class RoomOrderFragment : BaseFragment(R.layout.room_order_fragment), OnItemClickListener {
    companion object {
        fun newInstance(status: Int, type: UserType) = RoomOrderFragment().apply {
            arguments = bundleOf("EXTRA_INT" to status, "EXTRA_ENUM_TYPE" to type)
        }
    }

    private var status = 3
    private var userType: UserType = UserType.User
    private val roomOrderAdapter by lazy { RoomOrderAdapter(userType) }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        status = arguments?.getInt("EXTRA_INT", 3) ?: 3
        // This must be set before roomOrderAdapter is first read below, because the lazy adapter
        // takes userType only once, when it is built.
        userType = arguments?.getSerializable("EXTRA_ENUM_TYPE") as UserType
        RecycleViewUtils.initLayoutManager(mContext, rv, roomOrderAdapter)
        roomOrderAdapter.addChildClickViewIds(R.id.tvContactShop)
        roomOrderAdapter.setOnItemClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloading from page 1 on every resume refreshes the list after returning from another
        // screen.
        getData(true, status)
    }

    override fun initListener() {
        super.initListener()
        srl.setOnRefreshListener { getData(true, status) }
        srl.setOnLoadMoreListener { getData(false, status) }
    }

    private fun getData(isRefresh: Boolean, status: Int) {
        // Only a refresh resets paging, and a load-more sends whatever page the previous success
        // left.
        if (isRefresh) page = 1
        val url = when (userType) {
            UserType.User -> ApiUser.roomOrder
            UserType.Merchant -> ApiMerchant.roomList
        }
        val requestMap = hashMapOf<String, Any>("t" to status, "page" to page)
        rxLifeScope.launch({
            val re = RxHttp.get(url).addAll(requestMap).await(object : ResponseParser<RoomOrderRE>() {})
            // The helper takes the total count rcount and returns the page value that is stored
            // for the next request.
            page = RecycleViewUtils.refreshOrLoadMoreSuccess(
                page,
                re.rcount,
                isRefresh,
                roomOrderAdapter,
                re.list,
                srl
            )
        }, {
            ToastUtils.showShort(it.msg)
            // This ends the refresh or load-more state so the list does not stay stuck loading.
            RecycleViewUtils.refreshOrLoadMoreError(srl, isRefresh)
        })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        ActivityUtils.startActivity(
            bundleOf(
                "EXTRA_INT" to roomOrderAdapter.getItem(position).id,
                "EXTRA_ENUM_TYPE" to userType
            ),
            RoomOrderDetailActivity::class.java
        )
    }
}
