/*
 * Binds each string in the given list to the view with id type in one popup_chose_type_item row;
 * that list is the adapter's data.
 */
package com.lj.fjw.ui.popup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.R

class ChoseTypePopupAdapter(val list: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.popup_chose_type_item, list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.type, item)
    }
}
