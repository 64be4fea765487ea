/*
 * Runs one round of a Greek-alphabet hangman challenge. A word and challenger id arrive as
 * fragment arguments, and the word is shown with only its first and last letters visible.
 * Twenty-four letter buttons reveal the matching interior positions. Arguments are read in
 * onAttach before onCreateView builds the mask and wires the buttons, and that order is required.
 * Each miss costs one of four lives and changes the gallows image; running out of lives or
 * clearing every dash makes the layout's children unclickable and, 1.5 s later through a Handler,
 * reports to the host activity via IChallengeGameFragment.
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

class ChallengeGameFragment : Fragment() {

    /**
     * Callbacks the host activity must implement, since onAttach casts the context to this type.
     * onWordSolved receives elapsed milliseconds and a score; onGameOver receives the challenger
     * id given at creation.
     */
    interface IChallengeGameFragment {
        fun onWordSolved(time: Long, score: Int)
        fun onGameOver(challengerId: String)
    }

    private lateinit var listener: IChallengeGameFragment
    private lateinit var gameLayout: ConstraintLayout
    private lateinit var gameImage: ImageView
    private lateinit var textWord: TextView
    private lateinit var fullWord: String
    private lateinit var challengerId: String
    /**
     * Wall-clock milliseconds taken when the view is built; the solve time is measured from here.
     */
    private var startTime: Long = 0
    /**
     * Misses left. It starts at 4, so the fourth wrong letter ends the game, and the values 3 down
     * to 0 select the gallows images in checkLetter.
     */
    private var remainingLives = 4
    private val wrongLetters: MutableList<Char> = mutableListOf()
    private val correctLetters: MutableList<Char> = mutableListOf()
    /**
     * Created without a Looper argument, so it posts to the thread that constructed the fragment.
     * End-of-game callbacks are posted through it so onDestroyView can cancel them.
     */
    private val handler = Handler()

    companion object Factory{
        // The way to create this fragment: onAttach dereferences arguments with !!, so a fragment
        // built without this Bundle throws. The keys word and challenger_id must match the ones
        // read in onAttach.
        fun newInstance(
            word: String,
            challengerId: String
        ): ChallengeGameFragment {
            val fragment =
                ChallengeGameFragment()
            val args = Bundle()
            args.putString("word", word)
            args.putString("challenger_id", challengerId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Arguments are read here rather than in onCreate so fullWord and challengerId are set before
     * onCreateView builds the mask. A missing key yields "error", and values are trimmed so stray
     * spaces are not treated as letters.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            val args = this.arguments
            fullWord = args!!.getString("word", "error").trim()
            challengerId = args.getString("challenger_id", "error").trim()
            // The host must implement IChallengeGameFragment; a failed cast is rethrown with the
            // context's string as its message.
            listener = context as IChallengeGameFragment
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_challenge_game, container, false)
        gameLayout = view.findViewById(R.id.challenge_game_layout)
        textWord = view.findViewById(R.id.challenge_game_word)
        // buildMaskedWord needs fullWord, which onAttach has already set.
        textWord.text = buildMaskedWord()

        // Each button passes itself so checkLetter can restyle it and swap its listener. Matching
        // uses exact Char equality with fullWord, so only these uppercase letters can be revealed.
        view.findViewById<Button>(R.id.button1).apply {
            setOnClickListener { checkLetter('Α', textWord, this) }
        }
        view.findViewById<Button>(R.id.button2).apply {
            setOnClickListener { checkLetter('Β', textWord, this) }
        }
        view.findViewById<Button>(R.id.button3).apply {
            setOnClickListener { checkLetter('Γ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button4).apply {
            setOnClickListener { checkLetter('Δ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button5).apply {
            setOnClickListener { checkLetter('Ε', textWord, this) }
        }
        view.findViewById<Button>(R.id.button6).apply {
            setOnClickListener { checkLetter('Ζ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button7).apply {
            setOnClickListener { checkLetter('Η', textWord, this) }
        }
        view.findViewById<Button>(R.id.button8).apply {
            setOnClickListener { checkLetter('Θ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button9).apply {
            setOnClickListener { checkLetter('Ι', textWord, this) }
        }
        view.findViewById<Button>(R.id.button10).apply {
            setOnClickListener { checkLetter('Κ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button11).apply {
            setOnClickListener { checkLetter('Λ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button12).apply {
            setOnClickListener { checkLetter('Μ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button13).apply {
            setOnClickListener { checkLetter('Ν', textWord, this) }
        }
        view.findViewById<Button>(R.id.button14).apply {
            setOnClickListener { checkLetter('Ξ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button15).apply {
            setOnClickListener { checkLetter('Ο', textWord, this) }
        }
        view.findViewById<Button>(R.id.button16).apply {
            setOnClickListener { checkLetter('Π', textWord, this) }
        }
        view.findViewById<Button>(R.id.button17).apply {
            setOnClickListener { checkLetter('Ρ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button18).apply {
            setOnClickListener { checkLetter('Σ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button19).apply {
            setOnClickListener { checkLetter('Τ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button20).apply {
            setOnClickListener { checkLetter('Υ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button21).apply {
            setOnClickListener { checkLetter('Φ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button22).apply {
            setOnClickListener { checkLetter('Χ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button23).apply {
            setOnClickListener { checkLetter('Ψ', textWord, this) }
        }
        view.findViewById<Button>(R.id.button24).apply {
            setOnClickListener { checkLetter('Ω', textWord, this) }
        }

        gameImage = view.findViewById(R.id.challenge_image)

        // Set after the board is wired, so the timer starts once the view is ready.
        startTime = System.currentTimeMillis()

        return view
    }

    /**
     * Keeps the first and last letters and replaces each interior letter with a dash, e.g. ΚΑΛΟΣ
     * becomes Κ---Σ. The loop runs i = 0..length-2, so the last character keeps the value copied
     * by toCharArray. A one- or two-letter word comes back unchanged, with no dashes.
     */
    private fun buildMaskedWord(): String{
        val maskedWord = fullWord.toCharArray()
        for (i in 0 until(fullWord.length-1)){
            when(i){
                0 -> {
                    maskedWord[0] = fullWord[0]
                }

                fullWord.length-1 ->{
                    maskedWord[fullWord.length-1] = fullWord[fullWord.lastIndex]
                }

                else ->{
                    maskedWord[i] = '-'
                }
            }
        }
        return String(maskedWord)
    }

    /**
     * Handles one guess by rebuilding from the TextView's current text, so earlier reveals are
     * kept. Only indices 1..length-2 are searched, matching the dashed positions, and every
     * occurrence is revealed at once. For example, with fullWord ΠΑΠΑΣ and display Π---Σ, guessing
     * Α gives ΠΑ-ΑΣ.
     */
    private fun checkLetter(letter: Char, wordView: TextView, button: Button){

        val word = wordView.text.toString()
        val wordArray = word.toCharArray()
        var letterFound = false

        for (i in 1 until (fullWord.length-1)){
            if (fullWord[i] == letter) {
                wordArray[i] = letter
                letterFound = true
            }
        }

        wordView.text = String(wordArray)

        if(letterFound){
            button.background = ContextCompat.getDrawable(activity!!.applicationContext,
                R.drawable.letter_correct
            )
            button.setTextColor(Color.WHITE)
            // The no-op listener makes a repeated tap on a guessed letter do nothing, so it cannot
            // reveal again or cost another life.
            button.setOnClickListener(CorrectLetterClickListener)
            if(!correctLetters.contains(letter))
                correctLetters.add(letter)
        }
        else{
            button.background = ContextCompat.getDrawable(activity!!.applicationContext,
                R.drawable.letter_wrong
            )
            button.setTextColor(Color.WHITE)
            button.setOnClickListener(WrongLetterClickListener)
            if(!wrongLetters.contains(letter))
                wrongLetters.add(letter)

            // The life count drives the image: 3 shows classic_2, 2 shows classic_3, 1 shows
            // classic_4, and 0 shows classic_5 and ends the game.
            remainingLives--

            when(remainingLives){

                3 -> {
                    gameImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.classic_2,
                            null
                        )
                    )
                }

                2 -> {
                    gameImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.classic_3,
                            null
                        )
                    )
                }

                1 -> {
                    gameImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.classic_4,
                            null
                        )
                    )
                }

                0 ->{
                    gameImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.classic_5,
                            null
                        )
                    )

                    //Disable all buttons
                    for (i in 0..gameLayout.childCount){
                        // The range includes childCount itself; getChildAt returns null for that
                        // index, and the safe call skips it. Only direct children of gameLayout
                        // are made unclickable.
                        gameLayout.getChildAt(i)?.isClickable = false
                    }

                    // Leaves the final image visible for 1.5 s before the host is told;
                    // onDestroyView cancels this if the view goes away first.
                    handler.postDelayed({
                        listener.onGameOver(challengerId)
                    }, 1500)
                }
            }
        }

        // Check for game victory
        //If no more dashes are present, then the word is fully revealed and the game is finished
        if(isWordRevealed(wordView)){
            //Disable all buttons
            for (i in 0..gameLayout.childCount){
                // Same lockout as on a loss, so no guess can be made while the win report is
                // pending.
                gameLayout.getChildAt(i)?.isClickable = false
            }
            // Elapsed time is computed when the posted callback runs, so it includes the 1500 ms
            // delay; the score passed is always 150.
            handler.postDelayed({
                listener.onWordSolved(System.currentTimeMillis() - startTime, 150)
            }, 1500)
        }
    }

    /**
     * Reads the displayed text rather than fullWord, so it reflects exactly what checkLetter has
     * written.
     */
    private fun isWordRevealed(wordTextView: TextView): Boolean = !wordTextView.text.contains("-")

    /**
     * Installed on a button after a miss; its empty onClick replaces checkLetter so that letter
     * cannot be guessed again.
     */
    private object WrongLetterClickListener: View.OnClickListener{
        override fun onClick(view: View?) {

        }
    }

    /**
     * Installed on a button after a hit; its empty onClick stops a second tap from re-running
     * checkLetter.
     */
    private object CorrectLetterClickListener: View.OnClickListener{
        override fun onClick(view: View?) {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Passing null removes every pending callback, so onGameOver or onWordSolved is not
        // delivered after the view is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
