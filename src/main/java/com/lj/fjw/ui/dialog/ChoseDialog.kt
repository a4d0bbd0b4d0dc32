/*
 * Builds a bottom-sheet dialog that lists DialogDetails rows and returns the positions the user
 * checked. init hands the base class a callback object that supplies the layout and theme, wires
 * the views and styles the window; the same object also handles row taps. Tapping a row writes
 * isChecked into the items held by ChoseDialogAdapter, and the confirm button reads those flags
 * back. setChoseItemListener should be called before confirm is pressed, since the listener is
 * only read at that moment.
 */
package com.lj.fjw.ui.dialog

import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lj.fjw.R
import com.lj.fjw.base.dialog.BaseDialogFragment
import com.lj.fjw.base.dialog.DialogLayoutCallback

class ChoseDialog : BaseDialogFragment() {
    /**
     * Receives the checked positions in ascending order, e.g. [0, 2]; null means confirm only
     * dismisses.
     */
    private var choseItemLister: ((List<Int>) -> Unit)? = null
    private val choseDialogAdapter: ChoseDialogAdapter by lazy {
        ChoseDialogAdapter()
    }

    /**
     * Returns this so it can be chained with init.
     */
    fun setChoseItemListener(listener: (List<Int>) -> Unit): BaseDialogFragment {
        choseItemLister = listener
        return this
    }

    fun init(activity: FragmentActivity?, dialogTitle: String, list: List<DialogDetails>): BaseDialogFragment {
        // The anonymous object serves as both layout callback and adapter item click listener, so
        // its methods share the enclosing dialog's adapter and listener.
        super.init(activity, object : DialogLayoutCallback, OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = choseDialogAdapter.getItem(position)
                // For a single-choice item every row is rewritten, so tapping B in [A checked, B,
                // C] leaves only B checked. A multi-choice item just toggles itself, e.g. [A
                // checked, B] becomes [A checked, B checked].
                if (item.singChose) {
                    choseDialogAdapter.data.forEachIndexed { index, dialogDetails ->
                        dialogDetails.isChecked = index == position
                    }
                } else {
                    item.isChecked = !item.isChecked
                }
                // A full refresh is needed because the single-choice branch can change rows other
                // than the tapped one.
                choseDialogAdapter.notifyDataSetChanged()
            }

            override fun bindLayout(): Int {
                return R.layout.dialog_chose
            }

            override fun bindTheme(): Int {
                return R.style.ChoseDialogTheme
            }

            override fun initView(dialog: BaseDialogFragment?, contentView: View?) {
                // The dialog can then be closed only by the close icon or by a successful confirm.
                dialog?.isCancelable = false
                val tvTitle = requireView().findViewById<TextView>(R.id.tv_dialog_title)
                tvTitle.text = dialogTitle
                requireView().findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener {
                    dismiss()
                }
                requireView().findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
                    // If nothing is checked the listener is not called and a toast asks the user
                    // to pick an item.
                    val firstCheckedIndex = choseDialogAdapter.data.indexOfFirst {
                        it.isChecked
                    }
                    if (firstCheckedIndex != -1) {
                        val indices = ArrayList<Int>()
                        choseDialogAdapter.data.forEachIndexed { index, dialogDetails ->
                            if (dialogDetails.isChecked) indices.add(index)
                        }
                        // The dialog is dismissed before the listener runs, so the callback sees
                        // it already closing.
                        dialog?.dismiss()
                        choseItemLister?.invoke(indices)
                    } else {
                        ToastUtils.showShort(R.string.plz_chose_item)
                    }
                }
                val rvLayout = requireView().findViewById<RecyclerView>(R.id.rv_dialog)
                rvLayout.layoutManager = LinearLayoutManager(activity)
                val rvAdapter = requireView().findViewById<RecyclerView>(R.id.rv_dialog)
                rvAdapter.adapter = choseDialogAdapter
                // this refers to the callback object, which implements OnItemClickListener.
                choseDialogAdapter.setOnItemClickListener(this)
                choseDialogAdapter.setNewInstance(list as MutableList<DialogDetails>)
            }

            override fun setWindowStyle(window: Window?) {
                if (window != null) {
                    window.setGravity(Gravity.BOTTOM)
                    window.decorView.setPadding(0, 0, 0, 0)
                    val attributes = window.attributes
                    // Full-width sheet sized to its content.
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                    window.attributes = attributes
                    // Clearing FLAG_ALT_FOCUSABLE_IM resets how this window's focusability
                    // interacts with the input method.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                }
            }

            override fun onDismiss(dialog: BaseDialogFragment?) {
            }

            override fun onCancel(dialog: BaseDialogFragment?) {

            }
        })
        return this
    }
}
