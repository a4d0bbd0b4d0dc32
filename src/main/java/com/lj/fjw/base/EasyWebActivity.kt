/*
 * Shows one web page inside the app's titled layout. The address comes from the "EXTRA_STRING"
 * extra, AgentWeb loads it into fl_easy_web, and each received page title replaces the loading
 * title. Back, from the key or from the title bar's left icon, first steps back through the page
 * history and closes the screen only when there is no page left to go back to.
 */
package com.lj.fjw.base

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.just.agentweb.AgentWeb
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity

/**
 * 简单网页页面:显示EXTRA_STRING给出的网址,标题栏显示网页标题,返回键先回退网页
 */
class EasyWebActivity : BaseActivity(R.layout.activity_easy_web) {

    private var mAgentWeb: AgentWeb? = null
    private var url: String? = null

    override fun initData(bundle: Bundle?) {
        // A missing extra or bundle leaves url null, and that null is passed to go() unchanged.
        url = bundle?.getString("EXTRA_STRING")
    }

    override fun bindTitleRes(): Int {
        return R.string.shop_web_loading
    }

    override fun initView(savedInstanceState: Bundle?) {
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById(R.id.fl_easy_web), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .setWebChromeClient(object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // Empty titles are skipped, so the loading text stays until a real title
                    // arrives.
                    if (!title.isNullOrEmpty()) commonTvTitle?.text = title
                }
            })
            .createAgentWeb()
            .ready()
            .go(url)
        commonIvLeft?.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        if (mAgentWeb?.back() != true) super.onBackPressed()
    }

    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }
}
