/*
 * Room row for one search: its text, the phone it belongs to and its time, which SearchDao sorts
 * by. Leaving id at 0 lets Room assign the key on insert.
 */
package com.lj.fjw.ui.search

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The table SearchDao queries. */
const val TABLE_SEARCH_HISTORY = "search_history"

@Entity(tableName = TABLE_SEARCH_HISTORY)
data class SearchRoomData(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var text: String = "",
    var phone: String = "",
    var time: Long
)
