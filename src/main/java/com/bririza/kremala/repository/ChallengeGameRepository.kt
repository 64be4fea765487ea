/*
 * Deletes a challenge from the signed-in user's Firebase node and from the local Room table, and
 * reports a score over HTTP. Local deletion is launched on an IO scope from the Firebase callback
 * after the node has been read.
 */
package com.bririza.kremala.repository

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.bririza.kremala.model.dao.ChallengesDao
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class ChallengeGameRepository(private val challengesDao: ChallengesDao) {

    private val firebaseDB: DatabaseReference = FirebaseDatabase.getInstance().reference
    private val okHttpClient = OkHttpClient()
    private var parentJob = Job()
    private val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.IO
    /**
     * The context getter is read only once here, so the scope keeps the job present at
     * construction.
     */
    private val scope = CoroutineScope(coroutineContext)

    suspend fun deleteChallenge(challengeId: String) {
        // Needs a signed-in user; with none, the !! throws before any listener is attached.
        val challenges = firebaseDB.child("users").child(FirebaseAuth.getInstance().currentUser!!.uid).child("challenges").child(challengeId)
        challenges.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                Log.d("REPOSITORY", "Delete challenge error: ${databaseError.message}")
            }

            // Removes the remote node and, on a background coroutine, the local row; neither step
            // waits for the other.
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                dataSnapshot.ref.removeValue()
                scope.launch {
                    challengesDao.delete(challengeId)
                }
            }

        })
    }

    suspend fun uploadScore(uid: String, score: Int) {
        try {
            val url = HttpUrl.parse("https://score-service.example/addScore")!!
                    .newBuilder()
                    .addQueryParameter("uid", uid)
                    .addQueryParameter("score", "$score")
                    .build()
                    .toString()
            val request = Request.Builder()
                    .url(url)
                    .build()
            // Blocks the calling thread; the response is closed unread, and any failure, including
            // a null URL parse, is only logged.
            okHttpClient.newCall(request).execute().close()
        } catch (e: Exception) {
            Log.d("MYREPOSITORY", "Error @ upload score ${e.message}")
        }
    }
}
