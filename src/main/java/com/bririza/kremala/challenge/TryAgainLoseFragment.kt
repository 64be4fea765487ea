/*
 * Shows the screen after a lost game and passes both of its buttons to the hosting context, which
 * must implement TryAgainLoseListener. The listener is captured in onAttach, before onCreateView
 * wires the quit and play again buttons to it, so the fragment holds no game logic of its own.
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

/**
 * A fragment to show the try again screen after losing
 */
class TryAgainLoseFragment : Fragment() {

    private lateinit var listener: TryAgainLoseListener

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            // A host that does not implement the interface fails here at attach time rather than
            // on the first click, and the rethrown exception carries only the context's string.
            listener = context as TryAgainLoseListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_try_again_lose, container, false)

        val quitButton = view.findViewById<Button>(R.id.try_again_game_over_quit)
        quitButton.setOnClickListener { listener.onQuit() }

        val playAgainButton = view.findViewById<Button>(R.id.try_again_game_over_play_again)
        playAgainButton.setOnClickListener { listener.onPlayAgain() }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface TryAgainLoseListener {
        fun onQuit()
        fun onPlayAgain()
    }

    companion object {

        fun newInstance(): TryAgainLoseFragment {
            return TryAgainLoseFragment()
        }
    }

}
