/*
 * Hosts a web page in a fragment through AgentWeb. Once the view exists, it builds the web view
 * inside the subclass's container and loads the subclass's address, passing each page title to
 * setTitle. The web view's pause, resume and destroy follow the fragment's, and the web view lives
 * only as long as the fragment's view.
 */
package com.lj.fjw.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.fragment.app.Fragment

import com.just.agentweb.AgentWeb

/**
 * 用AgentWeb加载网页的Fragment:子类给出放网页的容器和地址,网页标题回调到setTitle
 */
abstract class BaseAgentWebFragment : Fragment() {

    protected var mAgentWeb: AgentWeb? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every view creation, so a recreated view gets a new web view to replace the
        // one dropped in onDestroyView.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(getAgentWebParent(), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .setWebChromeClient(object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    setTitle(view, title)
                }
            })
            .createAgentWeb()
            .ready()
            .go(getUrl())
    }

    /** 放网页的容器 */
    protected abstract fun getAgentWebParent(): ViewGroup?

    /** 要加载的网页地址 */
    protected open fun getUrl(): String {
        return ""
    }

    /** 收到网页标题 */
    protected open fun setTitle(view: WebView?, title: String?) {
    }

    /**
     * Before onViewCreated or after onDestroyView there is no web view, so these calls do nothing.
     */
    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroyView() {
        // 网页随视图销毁,视图重建时onViewCreated会再建一个
        mAgentWeb?.webLifeCycle?.onDestroy()
        mAgentWeb = null
        super.onDestroyView()
    }
}
