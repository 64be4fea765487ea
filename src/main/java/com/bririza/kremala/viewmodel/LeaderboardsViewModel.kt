/*
 * Screen-side holder for leaderboard data: it wires the Room DAO into a repository, exposes the
 * repository's LiveData, and runs download and delete requests on an IO scope that is cancelled
 * when the view model is cleared.
 */
package com.bririza.kremala.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.bririza.kremala.model.db.AppRoomDatabase
import com.bririza.kremala.model.entity.Leaderboard
import com.bririza.kremala.repository.LeaderboardsRepository
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LeaderboardsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: LeaderboardsRepository
    val leaderboards: LiveData<List<Leaderboard>>
    private var job: Job = Job()
    private val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO
    /**
     * Built once from the getter, so reassigning job would not change this scope.
     */
    private val scope = CoroutineScope(coroutineContext)

    init {
        val leaderboardsDao = AppRoomDatabase.getDatabase(application).leaderboardsDao()
        repository = LeaderboardsRepository(leaderboardsDao)
        leaderboards = repository.allLeaderboards
    }

    fun downloadLeaderboards() = scope.launch {
        repository.downloadLeaderboards()
    }

    fun deleteLeaderboards() = scope.launch {
        repository.deleteLeaderboards()
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels in-flight download or delete coroutines once the owner is gone.
        job.cancel()
    }
}
