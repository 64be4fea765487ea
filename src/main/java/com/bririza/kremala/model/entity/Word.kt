/*
 * Room row for one word; data-class equality compares only the word, not the id.
 */
package com.bririza.kremala.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "words")
data class Word(val word: String) {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
