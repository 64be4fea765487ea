/*
 * Shows the lost-challenge screen and reports the outcome to the host activity. newInstance stores
 * the challenger id in the arguments. onAttach reads and trims that id and takes the host as the
 * IChallengeLoseFragment listener, so a host without that interface fails at attach. onCreateView
 * reports a fixed score of 100 with that id and wires the quit button to onLoseQuit.
 */
package com.bririza.kremala.challenge

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.bririza.kremala.R

class ChallengeLoseFragment : Fragment() {
    companion object {
        fun newInstance(challengerId: String): ChallengeLoseFragment {
            val fragment = ChallengeLoseFragment()
            val args = Bundle()
            // Stored under the key that onAttach reads back.
            args.putString("challenger_id", challengerId)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var listener: IChallengeLoseFragment
    private lateinit var challengerId: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Either !! throws if the fragment was built without newInstance or without an id;
            // only the cast failure below is caught and rethrown.
            challengerId = arguments!!
                .getString("challenger_id")!!.trim()
            listener = context as IChallengeLoseFragment
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_challenge_lose, container, false)
        // This runs on every view creation, so a recreated view reports the result again.
        listener.onChallengeResult(100, challengerId)

        view.findViewById<Button>(R.id.challenge_game_over_quit).setOnClickListener {
            listener.onLoseQuit()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface IChallengeLoseFragment {
        fun onChallengeResult(score: Int, challengerId: String)
        fun onLoseQuit()
    }
}
