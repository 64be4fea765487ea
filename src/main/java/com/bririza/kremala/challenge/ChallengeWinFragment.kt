/*
 * Shows the won-challenge screen with the game time and passes the score to the host activity.
 * newInstance stores time and score in the arguments. onAttach copies them into fields and casts
 * the host to IChallengeWinFragment. onCreateView hands the score to onScoreReady only while the
 * device is online, then fills the time label and wires the quit button to onWinQuit.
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
import com.bririza.kremala.R
import com.bririza.kremala.util.ConnectivityChecker
import com.bririza.kremala.util.TimeFormatter

class ChallengeWinFragment : Fragment() {
    private var score = 0
    private var gameTime: Long = 0

    private lateinit var listener: IChallengeWinFragment

    companion object {
        fun newInstance(time: Long, score: Int): ChallengeWinFragment {
            val fragment = ChallengeWinFragment()
            val args = Bundle()
            args.putLong("time", time)
            args.putInt("score", score)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A missing key falls back to 0, but a null arguments bundle throws here and is not
            // caught.
            gameTime = arguments!!.getLong("time", 0)
            score = arguments!!.getInt("score", 0)
            listener = context as IChallengeWinFragment
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString())
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_challenge_win, container, false)

        // When the device is offline the score is skipped, and this fragment does not try again
        // later.
        if (ConnectivityChecker(activity!!).isOnline) {
            listener.onScoreReady(score)
        }

        // The label is the localized win_time text, a space, then the formatted duration.
        view.findViewById<TextView>(R.id.challenge_win_game_time)
            .text = "${getString(R.string.win_time)} ${TimeFormatter.formatTime(gameTime)}"

        view.findViewById<Button>(R.id.challenge_game_quit).setOnClickListener {
            listener.onWinQuit()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface IChallengeWinFragment {
        fun onScoreReady(score: Int)
        fun onWinQuit()
    }
}
