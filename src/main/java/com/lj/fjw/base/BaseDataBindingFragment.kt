/*
 * Extends BaseFragment so its root view is inflated once and bound to a data-binding object of
 * type DB, exposed read-only as db.
 */
package com.lj.fjw.base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import me.jessyan.autosize.AutoSize

abstract class BaseDataBindingFragment<DB : ViewDataBinding>(val resID: Int) :
    BaseFragment(resID) {
    var db: DB? = null
        protected set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view and binding are reused across onCreateView calls; the layout is layoutRes
        // unless that is 0, then getLayoutId().
        if (mRootView == null) {
            mRootView = inflater.inflate(if (layoutRes == 0) getLayoutId() else layoutRes, container, false)
            db = DataBindingUtil.bind(mRootView!!)
        }
        // A cached view may still sit in an old parent, so it is detached before being returned.
        val parent = mRootView?.parent as ViewGroup?
        parent?.removeView(mRootView)
        if (printLifeLog()) Log.i(
            "fragmentLife",
            currentClassName() + ":onCreateView"
        )
        AutoSize.autoConvertDensity(activity, 375f, true)
        return mRootView
    }
}
