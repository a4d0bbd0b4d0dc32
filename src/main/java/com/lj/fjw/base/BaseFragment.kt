/*
 * Base fragment that inflates one root view and keeps it across view recreation. It finds an
 * optional top bar, back button and title by fixed ids, and applies density scaling and status-bar
 * styling. It also runs suspend requests tied to the fragment's lifecycle, with an optional
 * loading dialog. In onViewCreated the steps run in order: find the bar views, bind back, call the
 * subclass's initView, style the status bar, then call initListener. Each lifecycle callback logs
 * only when printLifeLog returns true.
 */
package com.lj.fjw.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.lj.fjw.R
import com.lj.fjw.base.dialog.CommonDialogLoading
import com.lj.fjw.http.getMsg
import me.jessyan.autosize.AutoSize

/**
 * A nonzero layoutRes wins over getLayoutId; passing nothing makes onCreateView inflate whatever
 * getLayoutId returns.
 */
abstract class BaseFragment(val layoutRes: Int = 0) : Fragment() {
    protected open fun getLayoutId(): Int = 0

    protected var page = 1

    lateinit var mContext: Context
        protected set
    var mRootView: View? = null
        protected set

    protected var backView: View? = null
    protected var titleView: TextView? = null
    protected var topBar: View? = null

    private var mDialogLoading: CommonDialogLoading? = null

    private var customBackListener: (() -> Unit)? = null

    protected open fun setCustomBackListener(l: () -> Unit) {
        this.customBackListener = l
    }

    /**
     * Lets callers check mContext before reading it, since it stays unset until onAttach and
     * reading it earlier throws.
     */
    protected fun ismContextLateinited() = this::mContext.isInitialized

    protected fun currentClassName(): String {
        return javaClass.simpleName
    }

    protected open fun printLifeLog() = false

    open fun showLoading() {
        showLoading(null)
    }

    open fun showLoading(listener: Runnable?) {
        // Dismisses any previous dialog first, so at most one loading dialog is referenced and a
        // repeated call replaces rather than stacks it.
        if (mDialogLoading != null) dismissLoading()
        mDialogLoading = CommonDialogLoading().init(activity, listener)
        mDialogLoading?.show()
    }

    open fun dismissLoading() {
        mDialogLoading?.dismiss()
        mDialogLoading = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        if (printLifeLog()) Log.i("fragmentLife", currentClassName() + ":onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (printLifeLog()) Log.i("fragmentLife", currentClassName() + ":onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root view is inflated only on the first call and then reused, so a view rebuilt
        // after onDestroyView keeps its earlier state.
        if (mRootView == null) {
            mRootView = inflater.inflate(
                if (layoutRes == 0) getLayoutId() else layoutRes,
                container,
                false
            )
        }
        (mRootView?.parent as ViewGroup?)?.removeView(mRootView)

        // A reused root may still be attached to its old container, and returning it without
        // removing it there would fail when the fragment adds it again.
        if (printLifeLog()) Log.i("fragmentLife", currentClassName() + ":onCreateView")

        // Density is re-applied here and in onResume, with true making 375 the width that sizes
        // are scaled against.
        AutoSize.autoConvertDensity(activity, 375f, true)
        return mRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (printLifeLog()) Log.i("fragmentLife", currentClassName() + ":onActivityCreated");
    }

    override fun onStart() {
        super.onStart()
        if (printLifeLog()) Log.i("fragmentLife", currentClassName() + ":onStart");
    }

    override fun onResume() {
        super.onResume()
        AutoSize.autoConvertDensity(activity, 375f, true)
        if (printLifeLog()) Log.i("fragmentLife", currentClassName() + ":onResume");
    }

    override fun onPause() {
        super.onPause()
        if (printLifeLog()) Log.i("fragmentLife", currentClassName() + ":onPause");
    }

    override fun onStop() {
        super.onStop()
        if (printLifeLog()) Log.i("fragmentLife", currentClassName() + ":onStop");
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (printLifeLog()) Log.i("fragmentLife", currentClassName() + ":onDestroyView");
    }

    override fun onDestroy() {
        super.onDestroy()
        if (printLifeLog()) Log.i("fragmentLife", currentClassName() + ":onDestroy");
    }

    override fun onDetach() {
        super.onDetach()
        if (printLifeLog()) Log.i("fragmentLife", currentClassName() + ":onDetach");
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fitsLayoutOverlap(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (printLifeLog()) Log.i("fragmentLife", currentClassName() + ":onViewCreated");

        // Any of these three ids may be missing from the layout, leaving the field null, and the
        // later calls on them then do nothing.
        topBar = view.findViewById<View?>(R.id.top_bar)
        backView = view.findViewById<View?>(R.id.back)
        titleView = view.findViewById<TextView?>(R.id.tv_top_title)
        if (canBack()) {
            backView?.setOnClickListener {
                // invoke returns Unit, which is non-null, so the activity is finished only when no
                // custom listener is set.
                customBackListener?.invoke() ?: run {
                    activity?.finish()
                }
            }
        }
        initView(view, savedInstanceState)
        // Status-bar styling runs after initView so that a top bar changed there is the one used;
        // it also runs again on configuration change.
        fitsLayoutOverlap(false)
        initListener()
    }

    protected open fun initListener() {
    }

    abstract fun initView(view: View, savedInstanceState: Bundle?)

    /**
     * Does nothing when the layout has no top bar; otherwise pads that bar for the status bar and
     * sets its font colour.
     */
    protected open fun fitsLayoutOverlap(isDarkFont: Boolean) {
        topBar?.run {
            ImmersionBar.with(this@BaseFragment)
                .titleBar(this)
                .statusBarDarkFont(isDarkFont)
                .init()
        }
    }

    open fun setTopTitle(title: String?) {
        // A null title leaves the current text unchanged rather than clearing it.
        title?.run {
            titleView?.text = title
        }
    }

    protected open fun canBack(): Boolean {
        return true
    }

    /**
     * The callbacks are passed in the order block, error, start, finally, so the dialog shows
     * before block runs and closes after success or failure. Any error is shown as a short toast,
     * and the coroutine ends with the fragment's lifecycle.
     */
    open fun executeHttpRequest(block: suspend () -> Unit, showLoading: Boolean = false) {
        rxLifeScope.launch({ block() }, {
            ToastUtils.showShort(getMsg(it))
        }, {
            if (showLoading) this.showLoading()
        }, {
            if (showLoading) this.dismissLoading()
        })
    }
}
