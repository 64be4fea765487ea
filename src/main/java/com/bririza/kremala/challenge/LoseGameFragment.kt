/*
 * Shows the screen a player sees after losing a challenge round, offering a second chance or
 * quitting. newInstance stores the round's state in the fragment's arguments, onAttach reads it
 * back and casts the host context to ILoseGameFragment, and the buttons built in onCreateView send
 * that state, or a quit signal, to the host. Arguments must be set before attach, because onAttach
 * reads them with non-null assertions.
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

class LoseGameFragment : Fragment() {

    private lateinit var listener: ILoseGameFragment
    private lateinit var fullWord: String
    private lateinit var halfWord: String
    private lateinit var correctLetters: CharArray
    private lateinit var wrongLetters: CharArray
    private var time: Long = 0

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        try {
            // Only fullWord is trimmed, so the host gets it back without surrounding whitespace,
            // while halfWord passes through as stored.
            fullWord = arguments!!.getString(ARG_FULLWORD)!!.trim()
            halfWord = arguments!!.getString(ARG_WORD)!!
            correctLetters = arguments!!.getCharArray(ARG_CORRECT)!!
            wrongLetters = arguments!!.getCharArray(ARG_WRONG)!!
            // getLong yields 0 when the key is absent, so a missing time does not fail like the
            // other arguments.
            time = arguments!!.getLong(ARG_TIME)
            listener = context as ILoseGameFragment
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString())
        }

    }

    interface ILoseGameFragment {
        fun onSecondChance(
            fullWord: String,
            word: String,
            correctLetters: CharArray,
            wrongLetters: CharArray,
            time: Long
        )

        fun onQuit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_lose_game, container, false)

        val secondChanceButton: Button = view.findViewById(R.id.lose_game_second_chance)
        secondChanceButton.setOnClickListener {
            // Hands the stored state back unchanged; the host decides how the second chance
            // continues.
            listener.onSecondChance(fullWord, halfWord, correctLetters, wrongLetters, time)
        }
        val quitButton: Button = view.findViewById(R.id.lose_game_quit)
        quitButton.setOnClickListener {
            listener.onQuit()
        }

        return view
    }

    companion object {
        private const val ARG_FULLWORD = "fullWord"
        private const val ARG_WORD = "word"
        private const val ARG_CORRECT = "correctLetters"
        private const val ARG_WRONG = "wrongLetters"
        private const val ARG_TIME = "time"

        /**
         * Each key written here must match the key onAttach reads.
         */
        fun newInstance(
            fullWord: String,
            word: String,
            correctLetters: CharArray,
            wrongLetters: CharArray,
            time: Long
        ): LoseGameFragment {
            val fragment = LoseGameFragment()
            val args = Bundle()
            args.putString(ARG_FULLWORD, fullWord)
            args.putString(ARG_WORD, word)
            args.putCharArray(ARG_CORRECT, correctLetters)
            args.putCharArray(ARG_WRONG, wrongLetters)
            args.putLong(ARG_TIME, time)
            fragment.arguments = args
            return fragment
        }
    }

}
