/*
 * Plays single games on words read from the local Room table. The words list is filled by the
 * LiveData observer and read by onPlayAgain, which starts each game on a random entry. The
 * fragments report through their listener interfaces, and each callback replaces the content view
 * with the next screen. The win, lose, second-chance and try-again screens lead back to
 * onPlayAgain or onQuit. Challenge sending and score upload are passed on to the view model.
 */
package com.bririza.kremala

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bririza.kremala.challenge.GameFragment
import com.bririza.kremala.challenge.LoseGameFragment
import com.bririza.kremala.challenge.TryAgainFragment
import com.bririza.kremala.challenge.TryAgainLoseFragment
import com.bririza.kremala.challenge.WinGameFragment
import com.bririza.kremala.model.db.AppRoomDatabase
import com.bririza.kremala.model.entity.Word
import com.bririza.kremala.viewmodel.GameViewModel

/**
 * Plays single games on random stored words and moves between the game, lose, second-chance and
 * win screens as their listeners report.
 */
class GameActivity : AppCompatActivity(),
        GameFragment.GameListener,
        LoseGameFragment.ILoseGameFragment,
        TryAgainFragment.Listener,
        TryAgainLoseFragment.TryAgainLoseListener,
        WinGameFragment.WinGameListener
{
    private lateinit var gameViewModel: GameViewModel
    // It starts empty and stays empty until Room delivers rows, and onPlayAgain cannot pick from
    // an empty list.
    private var words: List<Word> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gameViewModel = ViewModelProviders.of(this).get(GameViewModel::class.java)

        // The first game starts once the stored words arrive; later changes only refresh the list.
        AppRoomDatabase.getDatabase(application).wordDao().getWords().observe(this, Observer { stored ->
            val firstWords = words.isEmpty()
            // A null delivery is treated like an empty table.
            words = stored ?: emptyList()
            // Only the first non-empty delivery starts a game. For example, if the first delivery
            // is empty, firstWords is still true at the next one, and a 40-word delivery then
            // starts the game. A later delivery finds words already set and only replaces the
            // list. A restored activity keeps its restored screen.
            if (firstWords && words.isNotEmpty() && savedInstanceState == null) onPlayAgain()
        })
    }

    private fun show(fragment: Fragment) {
        // The fragment is placed in the content view without a back-stack entry, so Back finishes
        // the activity.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    override fun onGameWon(time: Long, score: Int, word: String) {
        show(WinGameFragment.newInstance(time, score, word))
    }

    override fun onGameLost(word: String, guess: String, correctLetters: CharArray, wrongLetters: CharArray, time: Long) {
        show(LoseGameFragment.newInstance(word, guess, correctLetters, wrongLetters, time))
    }

    override fun onSecondChance(fullWord: String, word: String, correctLetters: CharArray, wrongLetters: CharArray, time: Long) {
        show(TryAgainFragment.newInstance(fullWord, word, correctLetters, wrongLetters, time))
    }

    // The second chance reports no score, so its win shows 0.
    override fun onWordSolved(time: Long, word: String) {
        show(WinGameFragment.newInstance(time, 0, word))
    }

    override fun onGameOver() {
        show(TryAgainLoseFragment.newInstance())
    }

    override fun onPlayAgain() {
        // random() throws on an empty list, so this needs at least one stored word.
        show(GameFragment.newInstance(words.random().word))
    }

    override fun onQuit() {
        finish()
    }

    override fun sendChallenge(word: String) {
        // The view model does the sending, and the activity only passes the word on.
        gameViewModel.sendChallenge(word)
    }

    override fun reportScore(score: Int) {
        gameViewModel.uploadScore(score)
    }
}
