/*
 * Keeps the local Room word table and fills it from the Firebase "words" node. downloadWords reads
 * that node once and starts one IO coroutine per child to insert it. It returns as soon as the
 * listener is registered, so the rows arrive later through getAllWords' LiveData.
 */
package com.bririza.kremala.repository

import android.util.Log
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.bririza.kremala.model.dao.WordDao
import com.bririza.kremala.model.entity.Word
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WordsRepository(private val wordDao: WordDao) {

    private val firebaseDB = FirebaseDatabase.getInstance().reference

    private var parentJob = Job()
    /**
     * The IO dispatcher keeps the Room inserts off the main thread, which Room requires.
     */
    private val coroutineContext: CoroutineContext get() = parentJob + Dispatchers.IO
    /**
     * The scope takes the context once, at construction, so all its coroutines share parentJob.
     */
    val scope = CoroutineScope(coroutineContext)

    fun getAllWords(): LiveData<List<Word>> = wordDao.getWords()

    @Suppress("RedundantSuspendModifier")
    @WorkerThread
    suspend fun insert(word: Word) {
        wordDao.insert(word)
    }

    suspend fun downloadWords() {

        val words = firebaseDB.child("words")

        words.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (wordSnapshot in dataSnapshot.children) {

                    // Each child's value is cast to String, and a child holding anything else
                    // throws here.
                    val word = Word(wordSnapshot.value as String)

                    // Each word gets its own coroutine, so the inserts have no set order among
                    // themselves.
                    scope.launch {
                        insert(word)
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // A cancelled read is only logged, and no words are inserted.
                Log.d("REPOSITORY", "Get words cancelled: " + databaseError.message)
            }
        })
    }
}
