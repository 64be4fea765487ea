/*
 * Room access to the leaderboards table: observe rows highest score first, insert with replace on
 * id, or clear the whole table.
 */
package com.bririza.kremala.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririza.kremala.model.entity.Leaderboard

@Dao
interface LeaderboardDao {

    /**
     * Rows with equal scores come back in no defined order.
     */
    @Query("SELECT * from leaderboards ORDER BY score DESC")
    fun getLeaderboards(): LiveData<List<Leaderboard>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(leaderboard: Leaderboard)

    @Query("DELETE FROM leaderboards")
    fun deleteLeaderboards()

}
