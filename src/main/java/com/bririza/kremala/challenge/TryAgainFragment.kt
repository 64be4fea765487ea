/*
 * Resumes a hangman-style round from a partly revealed word passed in the arguments, giving the
 * player two lives. newInstance packs the word, the revealed pattern, the letters already used and
 * the time already spent into arguments, and onAttach reads them back and requires the host to
 * implement Listener. onCreateView binds 24 Greek letter buttons to processGuess, then markLetters
 * makes the buttons for used letters inert. Each guess updates the shown pattern, the button and
 * the lives. Losing both lives, or revealing every dash, disables the layout's children and calls
 * onGameOver or onWordSolved on the host after 1.5 seconds, unless onDestroyView cancels them
 * first.
 */
package com.bririza.kremala.challenge

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.bririza.kremala.R

class TryAgainFragment : Fragment() {

    /**
     * Host context cast in onAttach; receives the two end-of-round callbacks.
     */
    private lateinit var listener: Listener
    /**
     * Answer word, trimmed; processGuess indexes the shown pattern with its positions, so the
     * pattern must be at least as long.
     */
    private lateinit var fullWord: String
    /**
     * Pattern with '-' for each hidden letter, since isWordRevealed ends the round only when no
     * '-' remains.
     */
    private lateinit var halfWord: String
    private lateinit var correctLetters: CharArray
    private lateinit var wrongLetters: CharArray
    /**
     * Milliseconds already spent before this fragment, added to the elapsed time reported on a
     * solve.
     */
    private var time: Long = 0
    private var startTime: Long = 0
    /**
     * Starts at 2: the first miss shows classic_4 and the second shows classic_5 and ends the
     * round.
     */
    private var lives: Int = 2
    private lateinit var gameLayout: ConstraintLayout
    private lateinit var gameImage: ImageView
    private lateinit var textWord: TextView
    /**
     * Both lists collect distinct letters only, as processGuess checks contains before adding.
     */
    private var wrongGuesses = mutableListOf<Char>()
    private var correctGuesses = mutableListOf<Char>()
    /**
     * Posts the delayed end-of-round callbacks; onDestroyView clears them.
     */
    private val handler = Handler()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Each !! throws if an argument is missing, so the fragment must be built through
        // newInstance.
        fullWord = arguments?.getString("fullWord")?.trim()!!
        halfWord = arguments!!.getString("word")!!
        correctLetters = arguments!!.getCharArray("correctLetters")!!
        wrongLetters = arguments!!.getCharArray("wrongLetters")!!
        time = arguments!!.getLong("time")

        // A host that does not implement Listener fails here with a ClassCastException naming the
        // context.
        listener = try {
            context as Listener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_try_again, container, false)

        gameLayout = view.findViewById(R.id.try_again_layout)

        textWord = view.findViewById(R.id.try_again_word)
        // From here on the TextView text, not halfWord, holds the live pattern that processGuess
        // reads and rewrites.
        textWord.text = halfWord

        // Each button passes one fixed uppercase Greek letter; matching is exact, so a lowercase
        // 'α' in fullWord would never match 'Α'.
        view.findViewById<Button>(R.id.button1).let { button ->
            button.setOnClickListener { processGuess('Α', textWord, button) }
        }
        view.findViewById<Button>(R.id.button2).let { button ->
            button.setOnClickListener { processGuess('Β', textWord, button) }
        }
        view.findViewById<Button>(R.id.button3).let { button ->
            button.setOnClickListener { processGuess('Γ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button4).let { button ->
            button.setOnClickListener { processGuess('Δ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button5).let { button ->
            button.setOnClickListener { processGuess('Ε', textWord, button) }
        }
        view.findViewById<Button>(R.id.button6).let { button ->
            button.setOnClickListener { processGuess('Ζ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button7).let { button ->
            button.setOnClickListener { processGuess('Η', textWord, button) }
        }
        view.findViewById<Button>(R.id.button8).let { button ->
            button.setOnClickListener { processGuess('Θ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button9).let { button ->
            button.setOnClickListener { processGuess('Ι', textWord, button) }
        }
        view.findViewById<Button>(R.id.button10).let { button ->
            button.setOnClickListener { processGuess('Κ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button11).let { button ->
            button.setOnClickListener { processGuess('Λ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button12).let { button ->
            button.setOnClickListener { processGuess('Μ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button13).let { button ->
            button.setOnClickListener { processGuess('Ν', textWord, button) }
        }
        view.findViewById<Button>(R.id.button14).let { button ->
            button.setOnClickListener { processGuess('Ξ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button15).let { button ->
            button.setOnClickListener { processGuess('Ο', textWord, button) }
        }
        view.findViewById<Button>(R.id.button16).let { button ->
            button.setOnClickListener { processGuess('Π', textWord, button) }
        }
        view.findViewById<Button>(R.id.button17).let { button ->
            button.setOnClickListener { processGuess('Ρ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button18).let { button ->
            button.setOnClickListener { processGuess('Σ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button19).let { button ->
            button.setOnClickListener { processGuess('Τ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button20).let { button ->
            button.setOnClickListener { processGuess('Υ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button21).let { button ->
            button.setOnClickListener { processGuess('Φ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button22).let { button ->
            button.setOnClickListener { processGuess('Χ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button23).let { button ->
            button.setOnClickListener { processGuess('Ψ', textWord, button) }
        }
        view.findViewById<Button>(R.id.button24).let { button ->
            button.setOnClickListener { processGuess('Ω', textWord, button) }
        }

        gameImage = view.findViewById(R.id.try_again_image)

        // Timer starts with the view, so a solve reports now minus startTime plus time.
        startTime = System.currentTimeMillis()

        // Runs after the guess listeners are set because it replaces them on used letters.
        markLetters(view)

        return view
    }

    /**
     * Finds each used letter's button by a tag equal to the letter's string, so every letter in
     * both arrays needs a matching tagged button.
     */
    private fun markLetters(view: View) {
        wrongLetters.forEach { wl ->
            view.findViewWithTag<Button>(wl.toString()).let {
                it.background =
                    ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.letter_wrong)
                it.setTextColor(Color.WHITE)
                // An inert listener stops an already-used letter from costing a life again.
                it.setOnClickListener(NoopWrongLetterListener)
            }
        }

        correctLetters.forEach { cl ->
            view.findViewWithTag<Button>(cl.toString()).let {
                it.background =
                    ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.letter_correct)
                it.setTextColor(Color.WHITE)
                it.setOnClickListener(NoopCorrectLetterListener)
            }
        }
    }

    private fun processGuess(letter: Char, wordTextView: TextView, buttonView: Button) {
        var isHit = false
        // Reading the current text lets successive hits accumulate in the pattern.
        val revealedWord = wordTextView.text.toString()
        val revealedWordChars = revealedWord.toCharArray()

        // Start from the 2nd letter until the last (and not the 1st or the last one since they're always revealed)
        for (i in 1 until fullWord.length - 1) {
            // Example: fullWord "ΚΑΛΟΣ" with pattern "Κ---Σ" and guess 'Α' sets index 1, giving
            // "ΚΑ--Σ"; a letter found only at the first or last position counts as a miss.
            if (fullWord[i] == letter) {
                isHit = true
                revealedWordChars[i] = letter
            }
        }

        // Written back on a miss too, unchanged.
        wordTextView.text = String(revealedWordChars)

        if (isHit) {
            buttonView.background =
                ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.letter_correct)
            buttonView.setTextColor(Color.WHITE)
            // After a hit the button does nothing more, so each letter is processed at most once.
            buttonView.setOnClickListener(NoopHitLetterListener)
            if (!correctGuesses.contains(letter)) {
                correctGuesses.add(letter)
            }
        } else {
            buttonView.background =
                ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.letter_wrong)
            buttonView.setTextColor(Color.WHITE)
            buttonView.setOnClickListener(NoopMissLetterListener)
            if (!wrongGuesses.contains(letter)) {
                wrongGuesses.add(letter)
            }
            // Only misses cost a life, and the inert listener limits each letter to one lost life.
            lives--

            // Life-based UI updates
            when (lives) {
                // lives reaches 1 on the first miss.
                1 -> {
                    gameImage.setImageDrawable(
                        ResourcesCompat.getDrawable(requireContext().resources, R.drawable.classic_4, null)
                    )
                }
                0 -> {
                    gameImage.setImageDrawable(
                        ResourcesCompat.getDrawable(requireContext().resources, R.drawable.classic_5, null)
                    )

                    // Disable all buttons once game is over
                    (0..gameLayout.childCount).forEach {
                        // The range includes childCount, whose getChildAt returns null, hence the
                        // ?.; only direct children of gameLayout are made unclickable.
                        gameLayout.getChildAt(it)?.apply {
                            isClickable = false
                        }
                    }

                    // Add a delay before calling back
                    handler.postDelayed({ listener.onGameOver() }, 1500)
                }
            }
        }

        // Check if the word has been completely guessed
        if (isWordRevealed(wordTextView)) {

            // Disable all buttons once game is over
            (0..gameLayout.childCount).forEach {
                // Same shutdown as the game-over branch, followed by the solve callback with the
                // total elapsed time.
                gameLayout.getChildAt(it)?.apply {
                    isClickable = false
                }
            }

            // Add a delay before calling back
            handler.postDelayed({ listener.onWordSolved(System.currentTimeMillis() - startTime + time, fullWord) }, 1500)
        }
    }

    /**
     * Example: "ΚΑΛΟΣ" gives true and "ΚΑ-ΟΣ" gives false; a fullWord containing '-' could never
     * count as solved.
     */
    fun isWordRevealed(wordTextView: TextView): Boolean {
        return !wordTextView.text.contains("-")
    }

    /**
     * Implemented by the hosting activity, which decides what follows a solve or a loss.
     */
    interface Listener {
        fun onWordSolved(time: Long, word: String)
        fun onGameOver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending callbacks so the listener is not called after the view is gone.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * Keys here must match those read in onAttach; word is the revealed pattern and time is
         * the prior elapsed milliseconds.
         */
        fun newInstance(fullWord: String, word: String, correctLetters: CharArray, wrongLetters: CharArray, time: Long): TryAgainFragment {
            return TryAgainFragment().apply {
                arguments = Bundle().apply {
                    putString("fullWord", fullWord)
                    putString("word", word)
                    putCharArray("correctLetters", correctLetters)
                    putCharArray("wrongLetters", wrongLetters)
                    putLong("time", time)
                }
            }
        }
    }

    /**
     * The four no-op listeners behave the same; their names separate letters marked at start from
     * letters guessed in this round.
     */
    private object NoopWrongLetterListener : View.OnClickListener {
        override fun onClick(view: View?) {
            // NOOP
        }
    }

    private object NoopCorrectLetterListener : View.OnClickListener {
        override fun onClick(view: View?) {
            // NOOP
        }
    }

    private object NoopHitLetterListener : View.OnClickListener {
        override fun onClick(view: View?) {
            // NOOP
        }
    }

    private object NoopMissLetterListener : View.OnClickListener {
        override fun onClick(view: View?) {
            // NOOP
        }
    }
}
