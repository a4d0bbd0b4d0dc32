/*
 * Sets up the whole app once per process. The init block runs when the object is built, before
 * onCreate, so the SmartRefreshLayout defaults it registers apply to every refresh layout created
 * later. onCreate then stores the instance, starts MMKV storage, the HTTP manager, the event bus
 * (logging off), AutoSize, the push and share SDKs, and last opens the Room database.
 */
package com.lj.fjw

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import cn.jiguang.share.android.api.JShareInterface
import cn.jpush.android.api.JPushInterface
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.http.RxHttpManager
import com.lj.fjw.ui.search.AppDataBase
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import kotlin.properties.Delegates
import me.jessyan.autosize.AutoSizeConfig

class App : Application() {

    companion object {
        /**
         * Because of Delegates.notNull, calling instance() before onCreate assigns this throws
         * IllegalStateException.
         */
        private var instance: App by Delegates.notNull()

        fun instance(): App = instance
    }

    /**
     * Stays null until the last step of onCreate, so callers must handle null.
     */
    var appDataBase: AppDataBase? = null

    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)//矢量图
        SmartRefreshLayout.setDefaultRefreshInitializer { _, layout ->
            //是否启用列表惯性滑动到底部时自动加载更多
            layout.setEnableAutoLoadMore(true)
            layout.setEnableOverScrollDrag(true)
            //是否启用越界回弹
            layout.setEnableOverScrollBounce(true)
            //刷新头部是否跟随内容偏移
            layout.setEnableHeaderTranslationContent(false)
            layout.setEnableLoadMoreWhenContentNotFull(true)//是否在列表不满一页时候开启上拉加载功能
            layout.setEnableScrollContentWhenRefreshed(true)
            // With this and the next line, the list cannot be touched while a refresh or load-more
            // is running.
            layout.setDisableContentWhenRefresh(true)//是否在刷新的时候禁止列表的操作
            layout.setDisableContentWhenLoading(true)//是否在加载的时候禁止列表的操作
        }
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            MaterialHeader(context).setColorSchemeResources(R.color.colorAccent)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            //指定为经典Footer
            ClassicsFooter(context).setDrawableSize(20f)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so code in the following init calls can read instance() without it
        // throwing.
        instance = this
        // MMKV must be initialized before any MMKV read or write; it returns its root directory,
        // which is printed.
        val root = MMKV.initialize(this)
        println("mmkv root: $root")
        RxHttpManager.init(this)
        LiveEventBus
            .config()
            .enableLogger(false)
        //屏幕适配
        AutoSizeConfig.getInstance().apply {
            // Makes screen scaling ignore the system font-size setting.
            this.isExcludeFontScale = true
        }
        //极光推送
        JPushInterface.init(this)
        JShareInterface.init(this)
        appDataBase = AppDataBase.getRoomDatabase(this)
    }
}
