/*
 * Backs the home screen with the saved word list, a download trigger, the signed-in user's name
 * and photo link, and a live score. On creation it attaches a Firebase listener to the user's
 * score node. That listener writes each value into scores as text, or "0" when the node is
 * missing; "0" is also written when nobody is signed in. onCleared cancels the coroutine job and
 * then detaches that listener, which the job alone does not own.
 */
package com.bririza.kremala.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.bririza.kremala.model.db.AppRoomDatabase
import com.bririza.kremala.model.entity.Word
import com.bririza.kremala.repository.WordsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private var job = SupervisorJob()
    private val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    /**
     * The main dispatcher lets loadScore assign scores.value, which LiveData permits only on the
     * main thread.
     */
    private val scope = CoroutineScope(coroutineContext)
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    private val database: DatabaseReference = FirebaseDatabase.getInstance().reference
    private val repository: WordsRepository = WordsRepository(AppRoomDatabase.getDatabase(application).wordDao())
    val words: LiveData<List<Word>> = repository.getAllWords()
    val scores = MutableLiveData<String>()
    private var scoreReference: DatabaseReference? = null
    private var scoreListener: ValueEventListener? = null

    /**
     * Runs after every property above is set, since loadScore reads auth, database, scope and
     * scores.
     */
    init {
        loadScore()
    }

    fun downloadWords() : Job {
        return scope.launch {
            repository.downloadWords()
        }
    }

    fun getUserName() : String {
        // Signed-out users get "Anonymous"; otherwise the account's display name is returned.
        return if (auth.currentUser != null) auth.currentUser!!.displayName!! else "Anonymous"
    }

    fun getUserPhotoUrl() : String? {
        // Adds a height query, so a photo URL u becomes "u?height=500"; returns null when there is
        // no user or no photo.
        return if (auth.currentUser?.photoUrl != null) "${auth.currentUser!!.photoUrl}?height=500" else null
    }

    /**
     * The listener stays registered and updates scores on each change until onCleared removes it.
     */
    private fun loadScore() : Job {
        return scope.launch {
            if (auth.currentUser != null) {
                // The path is users/<uid>/score, one node per signed-in account.
                scoreReference = database.child("users").child(auth.currentUser!!.uid).child("score")
                scoreListener = scoreReference!!.addValueEventListener(
                    object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            if (dataSnapshot.exists()) {
                                scores.value = dataSnapshot.value.toString()
                            } else {
                                scores.value = "0"
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                            Log.d("REPOSITORY", "Get words cancelled: " + databaseError.message)
                        }
                    }
                )
            } else {
                scores.value = "0"
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
        // When nobody was signed in, scoreListener stays null and the let block is skipped.
        scoreListener?.let { scoreReference?.removeEventListener(it) }
    }
}
