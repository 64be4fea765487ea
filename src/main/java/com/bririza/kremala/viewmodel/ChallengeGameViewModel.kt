/*
 * Runs challenge-game repository writes, uploading a score or deleting a challenge, in coroutines
 * on the IO dispatcher, one launch per call. Each method returns its Job so callers can wait for
 * or cancel it. onCleared cancels the shared parent job, which stops any launch still running.
 */
package com.bririza.kremala.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bririza.kremala.model.db.AppRoomDatabase
import com.bririza.kremala.repository.ChallengeGameRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ChallengeGameViewModel(application: Application) : AndroidViewModel(application) {
    private var job = SupervisorJob()
    private val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO
    /**
     * Built once from job at construction, so job must be declared above this line.
     */
    private val scope = CoroutineScope(coroutineContext)
    private val repository: ChallengeGameRepository = ChallengeGameRepository(AppRoomDatabase.getDatabase(application).challengesDao())

    fun uploadScore(userId: String, score: Int) : Job {
        return scope.launch {
            repository.uploadScore(userId, score)
        }
    }
    fun deleteChallenge(challengeId: String) : Job {
        return scope.launch {
            repository.deleteChallenge(challengeId)
        }
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
