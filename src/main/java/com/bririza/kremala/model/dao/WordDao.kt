/*
 * Room access to the words table: observe all words in id order and insert one, replacing any row
 * with the same id.
 */
package com.bririza.kremala.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririza.kremala.model.entity.Word

@Dao
interface WordDao {

    @Query("SELECT * from words ORDER BY id")
    fun getWords(): LiveData<List<Word>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(word: Word)

}
