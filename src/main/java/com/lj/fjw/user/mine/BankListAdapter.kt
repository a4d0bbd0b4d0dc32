/*
 * Binds each UserBankcard to an item_bank row, filling four text views with the card's bank code,
 * bank name, type and number; BankFragment supplies the data and handles the clicks.
 */
package com.lj.fjw.user.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.R

class BankListAdapter : BaseQuickAdapter<UserBankcard, BaseViewHolder>(
    R.layout.item_bank) {
    override fun convert(holder: BaseViewHolder, item: UserBankcard) {
        holder.setText(R.id.tv_bank_abbr, item.bankCode)
            .setText(R.id.tv_bank_name, item.bank)
            .setText(R.id.tv_bank_type, item.stype)
            .setText(R.id.tv_card_number, item.cnumber)
    }
}
