/*
 * Launches score uploads and challenge sends through a repository built without a database, each
 * on the IO dispatcher. The returned Jobs let the caller track each send. onCleared cancels the
 * parent SupervisorJob, so any unfinished launch stops when the model goes away.
 */
package com.bririza.kremala.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bririza.kremala.repository.GameRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class GameViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Parent of every launch; a failing child leaves its siblings running.
     */
    private var job = SupervisorJob()
    private val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO
    private val scope = CoroutineScope(coroutineContext)
    private val repository: GameRepository = GameRepository()

    fun uploadScore(score: Int) : Job {
        return scope.launch {
            repository.uploadScore(score)
        }
    }

    fun sendChallenge(word: String) : Job {
        return scope.launch {
            repository.sendChallenge(word)
        }
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
