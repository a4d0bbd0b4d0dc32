/*
 * Shows the store website inside an AgentWeb view with a custom toolbar. The layout is inflated
 * into mViewGroup, whose linearLayout child becomes the web container, and getUrl supplies the
 * start address. Once the view exists, it registers AndroidInterface under the name mall, wires
 * the back and 首页 buttons, and reloads the store home whenever a refreshMain event arrives. Page
 * titles are shortened before display.
 */
package com.lj.fjw.user.shop

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.BaseAgentWebFragment
import com.lj.fjw.util.onDebounceClick

/**
 * 商城页面,用AgentWeb加载商城网页
 */
class ShopFragment : BaseAgentWebFragment() {

    private var mViewGroup: ViewGroup? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mViewGroup =
            inflater.inflate(R.layout.fragment_agentweb, container, false) as ViewGroup
        return mViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ImmersionBar.with(this)
            .titleBar(requireView().findViewById<Toolbar>(R.id.toolbar))
            .init()

        // 定义好js通讯的方法，给到h5那边使用
        mAgentWeb?.jsInterfaceHolder?.addJavaObject("mall", AndroidInterface(mAgentWeb!!,context!!,getUrl()))


        // Steps back in the web history through AgentWeb.
        requireView().findViewById<ImageView>(R.id.iv_back).onDebounceClick {
            mAgentWeb?.back()
        }
        requireView().findViewById<TextView>(R.id.tv_right).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_right).text="首页"
        requireView().findViewById<TextView>(R.id.tv_right).onDebounceClick {
            mAgentWeb?.urlLoader?.loadUrl("http://store.example/#/")
        }

        // Any refreshMain post reloads the home page; the Boolean value is ignored, and observing
        // stops with the view lifecycle.
        LiveEventBus.get("refreshMain", Boolean::class.java)
            .observe(viewLifecycleOwner, Observer {
                mAgentWeb?.urlLoader?.loadUrl("http://store.example/#/")
            })

    }

    override fun getAgentWebParent(): ViewGroup? {
        // The cast throws if this is called before onCreateView has set mViewGroup.
        return (mViewGroup?.findViewById(R.id.linearLayout) as ViewGroup)
    }

    override fun setTitle(view: WebView?, title: String?) {
        super.setTitle(view, title)
        var shopTitle=title
        if(!TextUtils.isEmpty(title)){
            // Titles over ten characters keep their first ten plus ..., so a twelve-character
            // title becomes thirteen; null or empty titles are shown unchanged.
            if(title!!.length>10){
                shopTitle=title.substring(0,10)+"..."
            }
        }

        requireView().findViewById<TextView>(R.id.toolbar_title).text=shopTitle
    }

    override fun getUrl(): String {
        return "http://store.example/#/"
    }

}
