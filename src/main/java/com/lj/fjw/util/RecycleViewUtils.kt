/*
 * Applies the result of a paged list request to a quick adapter and a SmartRefreshLayout. After a
 * successful request the caller passes the page it asked for, the total count and whether it was a
 * pull-to-refresh; the helper replaces or appends the data, ends the refresh or load-more
 * animation, turns load-more on or off, and returns the page to request next. The two success
 * variants differ only in how a refresh replaces the data, by a plain reset or by a diffed update.
 * On failure refreshOrLoadMoreError only ends the animation as failed. The layout may be null, in
 * which case only the adapter is updated.
 */
package com.lj.fjw.util

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout

object RecycleViewUtils {

    /**
     * @param srl 上下拉刷新的辅助类
     * @param isRefresh 用来确定是上啦加载还是下拉刷新
     * @param adapter adapter用来刷新数据
     * @param page 当前页码
     * @param list 放入adapter的数据
     * @param count 数据总数
     *
     * @description:根据分页请求的结果来统一处理刷新数据
     * @return 返回page，还有下一页时加1
     */
    fun <T> refreshOrLoadMoreSuccess(
        page: Int, count: Int, isRefresh: Boolean,
        adapter: BaseQuickAdapter<T, BaseViewHolder>,
        list: List<T>, srl: SmartRefreshLayout?
    ): Int {
        //判断是否还有下一页——可以加载
        val hasMore = count >= page * 10
        // hasMore assumes ten items per page: with count 25, page 2 gives 25 >= 20, so 3 is
        // returned; page 3 gives 25 >= 30, which is false, so 3 is returned unchanged and
        // load-more is switched off.
        var newPage = page

        if (isRefresh) {
            // A refresh always replaces the whole list, even with an empty one, which clears the
            // adapter.
            adapter.setList(list)

            //结束下拉刷新
            if (list.isNullOrEmpty()) {
                // An empty refresh ends in the no-more-data state; whether load-more is enabled
                // afterwards still follows hasMore below.
                srl?.finishRefreshWithNoMoreData()
            } else {
                srl?.finishRefresh(true)
            }

            if (hasMore) {
                newPage += 1
                srl?.setEnableLoadMore(true)
            } else {
                srl?.setEnableLoadMore(false)
            }
        } else {
            //根据数据是否为空决定是finishLoadMoreWithNoMoreData()还是finishLoadMore(true)
            if (list.isNullOrEmpty()) {
                srl?.finishLoadMoreWithNoMoreData()
            } else {
                // Load-more appends only non-empty results; an empty page leaves the adapter
                // untouched and marks no more data.
                adapter.addData(list)
                srl?.finishLoadMore(true)
            }

            if (hasMore) {
                newPage += 1
                srl?.setEnableLoadMore(true)
            } else {
                srl?.setEnableLoadMore(false)
            }
        }
        // The page advances only when hasMore holds, so the caller should store this value and
        // send it with the next load-more request.
        return newPage
    }

    fun <T> refreshOrLoadMoreSuccessWithDiff(
        page: Int, count: Int, isRefresh: Boolean,
        adapter: BaseQuickAdapter<T, BaseViewHolder>,
        list: List<T>, srl: SmartRefreshLayout?
    ): Int {
        //判断是否还有下一页——可以加载
        val hasMore = count >= page * 10
        var newPage = page

        if (isRefresh) {
            // The list is copied into a new mutable list before the diffed update, so the adapter
            // works on its own list rather than the caller's.
            adapter.setDiffNewData(list.toMutableList())

            //结束下拉刷新
            if (list.isNullOrEmpty()) {
                srl?.finishRefreshWithNoMoreData()
            } else {
                srl?.finishRefresh(true)
            }

            if (hasMore) {
                newPage += 1
                srl?.setEnableLoadMore(true)
            } else {
                srl?.setEnableLoadMore(false)
            }
        } else {
            //根据数据是否为空决定是finishLoadMoreWithNoMoreData()还是finishLoadMore(true)
            if (list.isNullOrEmpty()) {
                srl?.finishLoadMoreWithNoMoreData()
            } else {
                adapter.addData(list)
                srl?.finishLoadMore(true)
            }

            if (hasMore) {
                newPage += 1
                srl?.setEnableLoadMore(true)
            } else {
                srl?.setEnableLoadMore(false)
            }
        }
        return newPage
    }

    fun <T> initLayoutManager(context: Context, rv: RecyclerView, adapter: BaseQuickAdapter<T, BaseViewHolder>) {
        // A LinearLayoutManager built from a context alone lays items out vertically.
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
    }

    /**
     * 根据是刷新还是加载分别处理请求失败的情况
     */
    fun refreshOrLoadMoreError(srl: SmartRefreshLayout?, isRefresh: Boolean) {
        // Passing false marks the refresh or load-more as failed; no page is returned, so the
        // caller's page stays as it was.
        if (isRefresh) {
            srl?.finishRefresh(false)
        } else {
            srl?.finishLoadMore(false)
        }
    }

}
