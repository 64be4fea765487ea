/*
 * Copies the leaderboards node of the Firebase Realtime Database into the local LeaderboardDao.
 * downloadLeaderboards reads the node once, maps each child onto a Leaderboard and inserts each
 * one in its own coroutine on an IO-bound scope. allLeaderboards exposes the stored rows, and
 * deleteLeaderboards clears them. downloadLeaderboards never calls deleteLeaderboards itself, so
 * clearing old rows first is up to the caller.
 */
package com.bririza.kremala.repository

import android.util.Log
import androidx.annotation.WorkerThread
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.bririza.kremala.model.dao.LeaderboardDao
import com.bririza.kremala.model.entity.Leaderboard
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LeaderboardsRepository(private val leaderboardsDao: LeaderboardDao) {

    private val firebaseDB = FirebaseDatabase.getInstance().reference

    private var parentJob = Job()
    val allLeaderboards = leaderboardsDao.getLeaderboards()
    /**
     * Every launch from scope is a child of parentJob and runs on the IO dispatcher, keeping DAO
     * work off the main thread.
     */
    private val coroutineContext: CoroutineContext get() = parentJob + Dispatchers.IO
    val scope = CoroutineScope(coroutineContext)

    @Suppress("RedundantSuspendModifier")
    @WorkerThread
    suspend fun insert(leaderboard: Leaderboard) {
        leaderboardsDao.insert(leaderboard)
    }

    @Suppress("RedundantSuspendModifier")
    @WorkerThread
    suspend fun deleteLeaderboards() {
        leaderboardsDao.deleteLeaderboards()
    }

    suspend fun downloadLeaderboards() {

        val leaderboard = firebaseDB.child("leaderboards")

        // A single-value read fires once with the current contents and then detaches, so later
        // server changes are missed until this is called again.
        leaderboard.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (postSnapshot in dataSnapshot.children) {

                    // Firebase maps child fields onto Leaderboard properties by name; the result
                    // is null when the child holds no value.
                    val l = postSnapshot.getValue(Leaderboard::class.java)

                    // One coroutine per entry on the IO pool, so the entries may be inserted in
                    // any order.
                    scope.launch {
                        insert(l!!)
                    }

                }
            }

            // A cancelled read inserts nothing, and the local table keeps whatever it held before.
            override fun onCancelled(databaseError: DatabaseError) {
                Log.d("REPOSITORY", "Get leaderboards cancelled: " + databaseError.message)
            }
        })
    }
}
