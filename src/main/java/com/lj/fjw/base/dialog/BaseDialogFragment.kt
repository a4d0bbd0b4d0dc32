/*
 * Drives a DialogFragment from callbacks kept by init. A layout callback supplies the theme,
 * content view, view setup, window style and cancel/dismiss hooks; a dialog callback builds the
 * whole Dialog and styles its window. Both init overloads store the activity, and show() adds the
 * fragment to that activity's fragment manager with commitAllowingStateLoss. Each hook calls
 * whichever callbacks are set, so calling both init overloads keeps both.
 */
package com.lj.fjw.base.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * A DialogFragment set up by a callback: either a layout with its theme and hooks
 * ([DialogLayoutCallback]) or a ready-built Dialog ([DialogCallback]). init() keeps the activity
 * it is shown on.
 */
open class BaseDialogFragment : DialogFragment() {

    protected var mActivity: FragmentActivity? = null
    private var layoutCallback: DialogLayoutCallback? = null
    private var dialogCallback: DialogCallback? = null

    open fun init(activity: FragmentActivity?, callback: DialogLayoutCallback): BaseDialogFragment {
        mActivity = activity
        layoutCallback = callback
        return this
    }

    open fun init(activity: FragmentActivity?, callback: DialogCallback): BaseDialogFragment {
        mActivity = activity
        dialogCallback = callback
        return this
    }

    override fun getTheme(): Int {
        // A theme of 0, or no layout callback, means no theme was chosen, so the DialogFragment
        // default applies.
        val theme = layoutCallback?.bindTheme() ?: 0
        return if (theme != 0) theme else super.getTheme()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val callback = dialogCallback
        val activity = mActivity
        // The dialog callback needs the activity kept by init; without either one, the plain
        // DialogFragment dialog is used.
        return if (callback != null && activity != null) callback.bindDialog(activity)
        else super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val callback = layoutCallback ?: return super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(callback.bindLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutCallback?.initView(this, view)
    }

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart, so the callbacks' window settings land on the dialog as
        // it is shown; without a dialog window, nothing is styled.
        val window = dialog?.window ?: return
        layoutCallback?.setWindowStyle(window)
        dialogCallback?.setWindowStyle(window)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        layoutCallback?.onCancel(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        layoutCallback?.onDismiss(this)
    }

    open fun show() {
        // The tag is the runtime class's simple name, so each subclass gets its own tag.
        show(javaClass.simpleName)
    }

    open fun show(tag: String) {
        val activity = mActivity ?: return
        // A finishing or destroyed activity is skipped, as is a fragment that is already added, so
        // repeated calls do not add it twice.
        if (activity.isFinishing || activity.isDestroyed || isAdded) return
        activity.supportFragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    /** Also while its add is still pending (a fast answer): the remove is queued after the add. */
    @Suppress("DEPRECATION")
    override fun dismiss() {
        if (isAdded || fragmentManager != null) dismissAllowingStateLoss()
    }
}
