/*
 * Room row for one leaderboard entry; the id is not generated, and score drives the DAO's
 * descending sort.
 */
package com.bririza.kremala.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "leaderboards")
class Leaderboard {
    @PrimaryKey
    var id: Int = 0
    var email: String = ""
    var name: String = ""
    var photoUrl: String = ""
    var score: Int = 0
}
