/*
 * Room row for one challenge, keyed by a string id; the DAO's replacing insert overwrites rows
 * sharing that id.
 */
package com.bririza.kremala.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "challenges")
class Challenge {
    @PrimaryKey
    var id: String = ""
    var by: String = ""
    var word: String = ""
    var email: String = ""
    var name: String = ""
    var photoUrl: String = ""
}
