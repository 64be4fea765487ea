/*
 * Room database over the word, leaderboard and challenge tables, shared as one instance per
 * process from which callers get the three DAOs.
 */
package com.bririza.kremala.model.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.bririza.kremala.model.dao.ChallengesDao
import com.bririza.kremala.model.dao.LeaderboardDao
import com.bririza.kremala.model.dao.WordDao
import com.bririza.kremala.model.entity.Challenge
import com.bririza.kremala.model.entity.Leaderboard
import com.bririza.kremala.model.entity.Word

@Database(entities = [Word::class, Leaderboard::class, Challenge::class], version = 1)
abstract class AppRoomDatabase : RoomDatabase() {

    abstract fun wordDao(): WordDao
    abstract fun leaderboardsDao(): LeaderboardDao
    abstract fun challengesDao(): ChallengesDao

    companion object {

        /**
         * Volatile so threads reading outside the lock see the published instance.
         */
        @Volatile
        private var INSTANCE: AppRoomDatabase? = null

        fun getDatabase(context: Context): AppRoomDatabase {
            return INSTANCE ?: synchronized(this) {
                // Rechecked under the lock so two racing callers build only one database; the
                // application context avoids holding an activity.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppRoomDatabase::class.java, "App_DB")
                        .build()
                        .also { INSTANCE = it }
            }
        }

    }
}
