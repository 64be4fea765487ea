/*
 * Exposes the challenge list as LiveData read from the repository, and starts a repository
 * download when asked. Work launches on the main dispatcher under one SupervisorJob, so one
 * failing download does not cancel the others. onCleared cancels that job.
 */
package com.bririza.kremala.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.bririza.kremala.model.db.AppRoomDatabase
import com.bririza.kremala.model.entity.Challenge
import com.bririza.kremala.repository.ChallengesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ChallengesViewModel(application: Application) : AndroidViewModel(application) {
    private var job = SupervisorJob()
    private val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    private val scope = CoroutineScope(coroutineContext)
    private val repository: ChallengesRepository = ChallengesRepository(AppRoomDatabase.getDatabase(application).challengesDao())
    /**
     * Read once at construction, so observers keep the same LiveData object for this model's whole
     * life.
     */
    val challenges: LiveData<List<Challenge>> = repository.allChallenges

    fun downloadChallenges() : Job {
        return scope.launch {
            repository.downloadChallenges()
        }
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
