/*
 * Shows a list of messages fetched from one of two endpoints, chosen by an integer extra, and
 * opens a detail screen for the item the user taps. initView attaches a lazily created
 * SystemMessageAdapter to the RecyclerView, registers the activity as its click listener, and then
 * loads the data. The request fills the adapter's list, and onItemClick reads back the item at the
 * tapped position.
 */
package com.lj.fjw.user.mine.message

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.home.Angul
import com.lj.fjw.util.RecycleViewUtils
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class SystemMessageActivity : BaseActivity(R.layout.system_message_activity), OnItemClickListener {
    private val messageAdapter by lazy { SystemMessageAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        val extras = intent.extras
        // A missing extras bundle or a missing "EXTRA_INT" key both fall back to type 1.
        val type = extras?.getInt("EXTRA_INT", 1) ?: 1
        val rv = findViewById<RecyclerView>(R.id.rv)
        RecycleViewUtils.initLayoutManager(this, rv, messageAdapter)
        messageAdapter.setOnItemClickListener(this)
        getData(type)
    }

    private fun getData(type: Int) {
        // Type 1 selects newMessage and type 2 selects xtMessage.
        val url = when (type) {
            1 -> ApiUser.newMessage
            2 -> ApiUser.xtMessage
            else -> ""
        }
        executeHttpRequest({
            // The block awaits the GET response parsed into MessageAbout, then replaces the
            // adapter's whole list with about.data.
            val messageAbout = RxHttp.get(url)
                .await(MessageAboutParser())
            messageAdapter.setList(messageAbout.about.data)
        })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The Angul goes into the bundle under "EXTRA_ENUM_TYPE", so it must be a type that
        // bundleOf accepts, or bundleOf throws.
        val messageAngul: Angul = messageAdapter.getItem(position)
        ActivityUtils.startActivity(
            bundleOf("EXTRA_ENUM_TYPE" to messageAngul),
            MessageDetailActivity::class.java
        )
    }

    override fun bindTitleRes(): Int = R.string.message
}
