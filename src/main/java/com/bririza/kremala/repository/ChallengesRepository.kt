/*
 * Mirrors the signed-in user's challenges from the Firebase Realtime Database into the local
 * ChallengesDao. downloadChallenges reads the user's uid and subscribes to that user's challenges
 * node. For each child it makes a one-shot read of the challenger's profile, builds a Challenge
 * from both snapshots and hands it to insert on the IO scope. Callers read the stored copy through
 * allChallenges.
 */
package com.bririza.kremala.repository

import android.util.Log
import androidx.annotation.WorkerThread
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.bririza.kremala.model.dao.ChallengesDao
import com.bririza.kremala.model.entity.Challenge
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ChallengesRepository(private val challengesDao: ChallengesDao) {

    private val firebaseDB = FirebaseDatabase.getInstance().reference

    /**
     * Parent of every coroutine started through scope, so cancelling it would also cancel inserts
     * still pending.
     */
    private var parentJob = Job()
    val allChallenges = challengesDao.getChallenges()
    /**
     * Joins the parent job with the IO dispatcher; scope reads it once at construction, so DAO
     * writes run off the main thread.
     */
    private val coroutineContext: CoroutineContext get() = parentJob + Dispatchers.IO
    val scope = CoroutineScope(coroutineContext)

    @Suppress("RedundantSuspendModifier")
    @WorkerThread
    suspend fun insert(challenge: Challenge) {
        challengesDao.insert(challenge)
    }

    suspend fun downloadChallenges() {

        // Precondition: a user must be signed in; the non-null assertion throws before any
        // listener is attached.
        val currentUser = FirebaseAuth.getInstance().currentUser!!

        val uid = currentUser.uid

        val challenges = firebaseDB.child("users").child(uid).child("challenges")

        // A persistent listener fires with the current contents and again after every change, so
        // each update re-reads every challenge and inserts it again.
        challenges.addValueEventListener(object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing challenges node yields no inserts.
                if (dataSnapshot.exists()) {
                    for (challengeSnapshot in dataSnapshot.children) {

                        // The challenger's uid, used as the key under users to find their profile.
                        val by = challengeSnapshot.child("by").value as String

                        // Fetch the challenger's profile once to fill in the challenge details
                        FirebaseDatabase.getInstance().reference.child("users").child(by).child("profile").addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                // Here dataSnapshot is the challenger's profile, while
                                // challengeSnapshot comes from the outer loop: id, by and word
                                // come from the challenge, and email, name and photoUrl from the
                                // profile.
                                val challenge = Challenge()
                                challenge.id = challengeSnapshot.key as String
                                challenge.by = challengeSnapshot.child("by").value as String
                                challenge.word = challengeSnapshot.child("word").value as String
                                challenge.email = dataSnapshot.child("email").value as String
                                challenge.name = dataSnapshot.child("name").value as String
                                challenge.photoUrl = dataSnapshot.child("photoUrl").value as String

                                // Moves the DAO write from the Firebase callback onto
                                // Dispatchers.IO.
                                scope.launch {
                                    insert(challenge)
                                }
                            }

                            // A failed profile read only logs, so that challenge is skipped while
                            // the others go on.
                            override fun onCancelled(databaseError: DatabaseError) {
                                Log.d("REPOSITORY", "Get user: " + databaseError.message)
                            }
                        })
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.d("REPOSITORY", "Get leaderboards cancelled: " + databaseError.message)
            }
        })
    }
}
