/*
 * Lets DiffUtil match RoomOrder rows by id and compare their contents by status fields.
 */
package com.lj.fjw.user.mine.order

import androidx.recyclerview.widget.DiffUtil

class RoomOrderDiffCallback : DiffUtil.ItemCallback<RoomOrder>() {

    override fun areItemsTheSame(oldItem: RoomOrder, newItem: RoomOrder): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: RoomOrder, newItem: RoomOrder): Boolean {
        // Only zt and stype are compared, so changes to other fields do not count as content
        // changes.
        return oldItem.zt == newItem.zt && oldItem.stype == newItem.stype
    }

}
