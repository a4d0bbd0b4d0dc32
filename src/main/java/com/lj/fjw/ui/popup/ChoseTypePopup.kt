/*
 * Shows a list of strings in a bottom-gravity popup and reports which row was tapped. The
 * constructor inflates the layout, fills a RecyclerView through ChoseTypePopupAdapter and wires
 * the click handler. A caller then registers a callback with setChoseTypeListener and may swap the
 * rows with setNewData. A tap passes the row position, not the string, and closes the popup.
 */
package com.lj.fjw.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.lj.fjw.R
import com.noober.background.drawable.DrawableCreator
import razerdp.basepopup.BasePopupWindow

class ChoseTypePopup(
    private val context: Context,
    val list: MutableList<String>,
    val noTopRadius: Boolean = false,
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
) :
    BasePopupWindow(context, width, height) {
    /**
     * Null until setChoseTypeListener is called, so a tap before then only closes the popup.
     */
    private var choseTypeListener: ((Int) -> Unit)? = null
    private var choseTypePopupAdapter: ChoseTypePopupAdapter? = null

    init {
        // The lookups below read contentView, so it must be set before them.
        setContentView(onCreateContentView())
        popupGravity = Gravity.BOTTOM
        val rvPopup =
            contentView.findViewById<RecyclerView>(R.id.rv_chose_popup).apply {
                layoutManager =
                    LinearLayoutManager(context)
            }
        choseTypePopupAdapter = ChoseTypePopupAdapter(list)
        rvPopup.adapter = choseTypePopupAdapter

        // The position indexes the adapter's current list, so after setNewData it refers to the
        // new rows; for example, 1 means the second string shown.
        choseTypePopupAdapter?.setOnItemClickListener { adapter, view, position ->
            choseTypeListener?.invoke(position)
            dismiss(false)
        }
        // Replaces the layout background with a white rectangle, giving the first two corner
        // arguments 3 dp and the last two 0.
        if (noTopRadius) {
            val linear = contentView.findViewById<LinearLayout>(R.id.ll)

            val drawable = DrawableCreator.Builder()
                .setCornersRadius(
                    SizeUtils.dp2px(3f).toFloat(),
                    SizeUtils.dp2px(3f).toFloat(),
                    0f,
                    0f
                )
                .setShape(DrawableCreator.Shape.Rectangle)
                .setSolidColor(ContextCompat.getColor(context, android.R.color.white))
                .build()
            linear.background = drawable
        }

    }

    fun setChoseTypeListener(listener: (Int) -> Unit) {
        this.choseTypeListener = listener
    }

    fun onCreateContentView(): View {
        return this.createPopupById(R.layout.popup_chose_type)
    }

    fun setNewData(list: MutableList<String>) {
        choseTypePopupAdapter?.setList(list)
    }
}
