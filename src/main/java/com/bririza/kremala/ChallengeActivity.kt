/*
 * Runs one received challenge from start to result. The game fragment is built from the intent's
 * word and challenger, and the win or lose fragment replaces it through the listener callbacks.
 * The challenge id read in onCreate is kept for both result callbacks, and each of them asks the
 * view model to upload a score and delete that challenge.
 */
package com.bririza.kremala

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.auth.FirebaseAuth
import com.bririza.kremala.challenge.ChallengeGameFragment
import com.bririza.kremala.challenge.ChallengeLoseFragment
import com.bririza.kremala.challenge.ChallengeWinFragment
import com.bririza.kremala.viewmodel.ChallengeGameViewModel

/**
 * Plays the challenge opened from the challenges tab. Either result uploads a score, to the
 * player on a win and to the challenger on a loss, and deletes the challenge.
 */
class ChallengeActivity : AppCompatActivity(),
        ChallengeGameFragment.IChallengeGameFragment,
        ChallengeWinFragment.IChallengeWinFragment,
        ChallengeLoseFragment.IChallengeLoseFragment
{
    private lateinit var challengeGameViewModel: ChallengeGameViewModel
    private lateinit var challengeId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) returns the same view model after a configuration change, so
        // a recreated activity keeps talking to one instance.
        challengeGameViewModel = ViewModelProviders.of(this).get(ChallengeGameViewModel::class.java)
        // MainActivity.onChallengeOpened puts these three extras.
        challengeId = intent.getStringExtra("challenge_id")!!
        // When the activity is recreated, the fragment manager restores the shown screen, so the
        // word is not started over.
        if (savedInstanceState == null) {
            show(ChallengeGameFragment.newInstance(intent.getStringExtra("word")!!, intent.getStringExtra("challenger_id")!!))
        }
    }

    private fun show(fragment: Fragment) {
        // Each screen replaces the one in the content view and is not added to the back stack, so
        // Back leaves the activity instead of returning to an earlier screen.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    override fun onWordSolved(time: Long, score: Int) {
        show(ChallengeWinFragment.newInstance(time, score))
    }

    override fun onGameOver(challengerId: String) {
        show(ChallengeLoseFragment.newInstance(challengerId))
    }

    override fun onScoreReady(score: Int) {
        // The win score goes to the signed-in player, so a signed-out player here throws on the
        // non-null assertion.
        challengeGameViewModel.uploadScore(FirebaseAuth.getInstance().currentUser!!.uid, score)
        challengeGameViewModel.deleteChallenge(challengeId)
    }

    override fun onChallengeResult(score: Int, challengerId: String) {
        // On a loss the score goes to the challenger id that onGameOver handed to the lose
        // fragment.
        challengeGameViewModel.uploadScore(challengerId, score)
        challengeGameViewModel.deleteChallenge(challengeId)
    }

    override fun onWinQuit() {
        finish()
    }

    override fun onLoseQuit() {
        finish()
    }
}
