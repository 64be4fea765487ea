/*
 * Shows the win screen from the elapsed time, score and word passed in through its arguments
 * bundle, and forwards every user action to a host that implements WinGameListener. newInstance
 * stores the three values, onAttach reads them back and captures the listener, and onCreateView
 * fills the views and binds the buttons. When the device is online and a user is signed in, the
 * view also shows the score, enables a one-shot challenge button and reports the score to the
 * host.
 */
package com.bririza.kremala.challenge

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.bririza.kremala.R
import com.bririza.kremala.util.ConnectivityChecker
import com.bririza.kremala.util.TimeFormatter

/**
 * A fragment to show the win screen
 */
class WinGameFragment : Fragment() {

    private lateinit var listener: WinGameListener
    private var time: Long = 0
    private var score: Int = 0
    private lateinit var word: String

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            // This throws if no arguments were set, so the fragment has to be created through
            // newInstance; missing keys fall back to 0, 0 and "error".
            val args = arguments!!
            time = args.getLong("time", 0)
            score = args.getInt("score", 0)
            word = args.getString("word", "error")
            listener = context as WinGameListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_win_game, container, false)

        val timeTextView = view.findViewById<TextView>(R.id.win_game_time)
        // The time is in milliseconds, so 75000 shows as "1:15" after the label.
        timeTextView.text = getString(R.string.win_time) + " " + TimeFormatter.formatTime(time)

        //If the user is logged in and network is available, the score and challenge button are shown
        // The score, the challenge button and score reporting need both a connection and a
        // non-null mAuth.currentUser. Otherwise only play again and quit are active.
        if(ConnectivityChecker(activity!!.applicationContext).isOnline) {
            val mAuth = FirebaseAuth.getInstance()
            if (mAuth.currentUser != null) {

                val scoreTextView = view.findViewById<TextView>(R.id.win_game_score)
                scoreTextView.text = getString(R.string.win_score) + " " + score.toString()

                val challengeButton = view.findViewById<Button>(R.id.win_game_challenge)
                challengeButton.visibility = View.VISIBLE
                // The first click sends the challenge for the stored word, then swaps in a
                // listener that only shows a snackbar, so at most one challenge is sent per
                // created view.
                challengeButton.setOnClickListener {
                    listener.sendChallenge(word)
                    Snackbar.make(view.findViewById(R.id.win_game_layout),
                            getString(R.string.sent_challenge), Snackbar.LENGTH_SHORT).show()
                    challengeButton.setOnClickListener {
                        Snackbar.make(view.findViewById(R.id.win_game_layout),
                                getString(R.string.no_more_challenge), Snackbar.LENGTH_SHORT).show()
                    }
                }

                // This runs while the view is built rather than on a click, so the host receives
                // the score each time this view is created under the online and signed-in
                // conditions.
                listener.reportScore(score)
            }
        }


        val playAgainButton = view.findViewById<Button>(R.id.win_game_play_again)
        playAgainButton.setOnClickListener { listener.onPlayAgain() }


        val quitButton = view.findViewById<Button>(R.id.win_game_quit)
        quitButton.setOnClickListener { listener.onQuit() }



        return view

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface WinGameListener {
        fun sendChallenge(word: String)
        fun reportScore(score: Int)
        fun onPlayAgain()
        fun onQuit()
    }

    companion object {
        //Initialization from the static newInstance method
        fun newInstance(time : Long, score: Int, word: String): WinGameFragment {
            val fragment = WinGameFragment()
            val args = Bundle()
            args.putLong("time", time)
            args.putInt("score", score)
            args.putString("word", word)
            fragment.arguments = args
            return fragment
        }
    }

}
