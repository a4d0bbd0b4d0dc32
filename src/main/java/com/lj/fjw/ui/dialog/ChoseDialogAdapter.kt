/*
 * Draws each DialogDetails as a SuperTextView row whose checkbox shows isChecked but ignores taps.
 * The check state therefore changes only through the dialog's row click handler. An icon value of
 * -1 leaves the left icon unset.
 */
package com.lj.fjw.ui.dialog

import com.allen.library.SuperTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.R

class ChoseDialogAdapter :
    BaseQuickAdapter<DialogDetails, BaseViewHolder>(R.layout.dialog_chose_item, mutableListOf()) {

    override fun convert(holder: BaseViewHolder, item: DialogDetails) {
        holder.getView<SuperTextView>(R.id.stv_dialog_item).apply {
            setCbClickable(false)
            setCbChecked(item.isChecked)
            setLeftString(item.itemTitle)
            if (item.icon!=-1) setLeftIcon(item.icon)
        }
    }
}
