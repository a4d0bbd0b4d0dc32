/*
 * Room DAO for search history, whose suspend methods insert rows and read one phone's entries
 * newest first.
 */
package com.lj.fjw.ui.search

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface SearchDao {

    @Insert
    suspend fun insert(vararg searchRoomData: SearchRoomData)


    @Query("select * from search_history where phone = :phone order by time DESC")
    suspend fun loadAllSearchHistory(phone: String): List<SearchRoomData>

}
