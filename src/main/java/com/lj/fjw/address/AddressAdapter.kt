/*
 * Shows each AMap input tip as one item_address row, with its name and address, starting empty
 * until AddressActivity calls setList.
 */
package com.lj.fjw.address

import com.amap.api.services.help.Tip
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.R

class AddressAdapter : BaseQuickAdapter<Tip, BaseViewHolder>(
    R.layout.item_address,
    mutableListOf()
) {
    override fun convert(holder: BaseViewHolder, item: Tip) {
        holder.setText(R.id.tv_address_name, item.name)
            .setText(R.id.tv_address_detail, item.address)
    }
}
