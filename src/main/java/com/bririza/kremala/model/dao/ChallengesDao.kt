/*
 * Room access to the challenges table: an observable list ordered by id, plus a replacing insert
 * and a delete by id.
 */
package com.bririza.kremala.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririza.kremala.model.entity.Challenge

@Dao
interface ChallengesDao {

    @Query("SELECT * from challenges ORDER BY id")
    fun getChallenges(): LiveData<List<Challenge>>

    /**
     * A row with the same id overwrites the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(challenge: Challenge)

    @Query("DELETE FROM challenges WHERE id = :challengeId")
    fun delete(challengeId: String)
}
