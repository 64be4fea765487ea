/*
 * Runs one round of a letter-guessing game for the single word passed in the fragment arguments,
 * showing that word with its inner letters masked above a grid of letter buttons. Each tap goes
 * through applyGuess, which either reveals matching inner letters or costs one of four lives and
 * swaps the game image. When the word is fully shown or the lives run out, every layout child is
 * made unclickable and the host activity, which must implement GameListener, gets the result after
 * 1.5 seconds. A rewarded video ad, loaded only while online, can be opened from the help button,
 * and its reward reveals the first still-masked letter through the same applyGuess path.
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
import com.bririza.kremala.util.ConnectivityChecker
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.android.material.snackbar.Snackbar

class GameFragment : Fragment(), RewardedVideoAdListener {
    /**
     * Set in onAttach by casting the host context; used only for the delayed end-of-round
     * callbacks.
     */
    private lateinit var listener: GameListener
    /**
     * Trimmed in onAttach; masking and guessing compare against it position by position,
     * case-sensitively.
     */
    private lateinit var word: String
    private lateinit var wordTextView: TextView
    private lateinit var gameLayout: ConstraintLayout
    private lateinit var helpButton: Button
    private lateinit var gameImage: ImageView
    /**
     * Letters in first-guess order with no duplicates; the size of wrongLetters is the penalty
     * count in the score.
     */
    private val wrongLetters = ArrayList<Char>()
    private val correctLetters = ArrayList<Char>()
    /**
     * Each wrong guess takes one away; images change at 3, 2 and 1, and the round is lost at 0.
     */
    private var remainingLives = 4
    /**
     * Set when the view is created, so reported times are milliseconds since then.
     */
    private var startTime: Long = 0
    /**
     * Stays null until loadRewardedAd runs, which happens only when a connectivity check passes.
     */
    private var rewardedAd: RewardedVideoAd? = null
    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds the
     * fragment; every delayed step in this class is posted here.
     */
    private val handler = Handler()

    /**
     * The time values are elapsed milliseconds, and guess is the masked text as it stood when the
     * last life was lost.
     */
    interface GameListener {
        fun onGameWon(time: Long, score: Int, word: String)
        fun onGameLost(word: String, guess: String, correctLetters: CharArray, wrongLetters: CharArray, time: Long)
    }

    /**
     * A shared no-op listener installed after a wrong guess, so tapping that button again changes
     * nothing and costs no further life.
     */
    private class LetterWrongListener: View.OnClickListener {
        companion object {
            val instance = LetterWrongListener()
        }
        override fun onClick(v: View?) { }
    }

    /**
     * The same idea for a correct guess: the button stays coloured and further taps are ignored.
     */
    private class LetterCorrectListener: View.OnClickListener {
        companion object {
            val instance = LetterCorrectListener()
        }

        override fun onClick(v: View?) { }
    }

    companion object {
        /**
         * Stores the word under the "word" key that onAttach reads back.
         */
        fun newInstance(word: String): GameFragment {
            val fragment = GameFragment()

            val bundle = Bundle()
            bundle.putString("word", word)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Throws if the fragment has no arguments; a missing key gives the default string
            // instead.
            word = arguments!!.getString("word", "error").trim()
            // A host that does not implement GameListener fails here, and the exception is
            // rethrown with the context's description as its message.
            listener = context as GameListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // The ad object gets the same lifecycle calls as the fragment, each with the current
        // activity.
        rewardedAd?.resume(activity!!)
    }

    override fun onPause() {
        rewardedAd?.pause(activity!!)
        super.onPause()
    }

    override fun onDestroy() {
        rewardedAd?.destroy(activity!!)
        // Drops pending win, loss and help-letter callbacks so none of them run after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_game, container, false)

        gameLayout = view.findViewById(R.id.game_layout)
        wordTextView = view.findViewById(R.id.game_word)
        // Every round starts from the masked form, so the word is effectively "revealed" once no
        // '-' remains.
        wordTextView.text = buildMaskedWord()

        // Each of the 24 buttons passes its own character literal and itself to applyGuess; the
        // character must match the word's characters exactly to count as correct.
        val buttonA = view.findViewById<Button>(R.id.button1)
        buttonA.setOnClickListener {
            applyGuess('\u0391', wordTextView, buttonA)
        }

        val buttonB = view.findViewById<Button>(R.id.button2)
        buttonB.setOnClickListener {
            applyGuess('\u0392', wordTextView, buttonB)
        }

        val buttonC = view.findViewById<Button>(R.id.button3)
        buttonC.setOnClickListener {
            applyGuess('\u0393', wordTextView, buttonC)
        }

        val buttonD = view.findViewById<Button>(R.id.button4)
        buttonD.setOnClickListener {
            applyGuess('\u0394', wordTextView, buttonD)
        }

        val buttonE = view.findViewById<Button>(R.id.button5)
        buttonE.setOnClickListener {
            applyGuess('\u0395', wordTextView, buttonE)
        }

        val buttonZ = view.findViewById<Button>(R.id.button6)
        buttonZ.setOnClickListener {
            applyGuess('\u0396', wordTextView, buttonZ)
        }

        val buttonH = view.findViewById<Button>(R.id.button7)
        buttonH.setOnClickListener {
            applyGuess('\u0397', wordTextView, buttonH)
        }

        val buttonTh = view.findViewById<Button>(R.id.button8)
        buttonTh.setOnClickListener {
            applyGuess('\u0398', wordTextView, buttonTh)
        }

        val buttonI = view.findViewById<Button>(R.id.button9)
        buttonI.setOnClickListener {
            applyGuess('\u0399', wordTextView, buttonI)
        }

        val buttonK = view.findViewById<Button>(R.id.button10)
        buttonK.setOnClickListener {
            applyGuess('\u039a', wordTextView, buttonK)
        }

        val buttonL = view.findViewById<Button>(R.id.button11)
        buttonL.setOnClickListener {
            applyGuess('\u039b', wordTextView, buttonL)
        }

        val buttonM = view.findViewById<Button>(R.id.button12)
        buttonM.setOnClickListener {
            applyGuess('\u039c', wordTextView, buttonM)
        }

        val buttonN = view.findViewById<Button>(R.id.button13)
        buttonN.setOnClickListener {
            applyGuess('\u039d', wordTextView, buttonN)
        }

        val buttonX = view.findViewById<Button>(R.id.button14)
        buttonX.setOnClickListener {
            applyGuess('\u039e', wordTextView, buttonX)
        }

        val buttonO = view.findViewById<Button>(R.id.button15)
        buttonO.setOnClickListener {
            applyGuess('\u039f', wordTextView, buttonO)
        }

        val buttonP = view.findViewById<Button>(R.id.button16)
        buttonP.setOnClickListener {
            applyGuess('\u03a0', wordTextView, buttonP)
        }

        val buttonR = view.findViewById<Button>(R.id.button17)
        buttonR.setOnClickListener {
            applyGuess('\u03a1', wordTextView, buttonR)
        }

        val buttonS = view.findViewById<Button>(R.id.button18)
        buttonS.setOnClickListener {
            applyGuess('\u03a3', wordTextView, buttonS)
        }

        val buttonT = view.findViewById<Button>(R.id.button19)
        buttonT.setOnClickListener {
            applyGuess('\u03a4', wordTextView, buttonT)
        }

        val buttonY = view.findViewById<Button>(R.id.button20)
        buttonY.setOnClickListener {
            applyGuess('\u03a5', wordTextView, buttonY)
        }

        val buttonF = view.findViewById<Button>(R.id.button21)
        buttonF.setOnClickListener {
            applyGuess('\u03a6', wordTextView, buttonF)
        }

        val buttonC2 = view.findViewById<Button>(R.id.button22)
        buttonC2.setOnClickListener {
            applyGuess('\u03a7', wordTextView, buttonC2)
        }

        val buttonPs = view.findViewById<Button>(R.id.button23)
        buttonPs.setOnClickListener {
            applyGuess('\u03a8', wordTextView, buttonPs)
        }

        val buttonW = view.findViewById<Button>(R.id.button24)
        buttonW.setOnClickListener {
            applyGuess('\u03a9', wordTextView, buttonW)
        }

        gameImage = view.findViewById(R.id.game_image)

        helpButton = view.findViewById(R.id.game_help)
        // The help button never reveals a letter by itself; it only offers the rewarded ad.
        helpButton.setOnClickListener {
            showAdSnackbar()
        }

        startTime = System.currentTimeMillis()

        // Connectivity is checked once here; later reloads come from the ad callbacks.
        if(ConnectivityChecker(activity!!).isOnline) {
            loadRewardedAd()
        }

        return view
    }

    /**
     * Checks connectivity first, then whether an ad object exists, then whether it has loaded, and
     * shows a different snackbar for each failing step.
     */
    private fun showAdSnackbar() {
        if(ConnectivityChecker(activity!!).isOnline) {
            if(rewardedAd != null) {
                if (rewardedAd!!.isLoaded) {
                    Snackbar.make(gameLayout, R.string.snackbar_show_ad, Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.snackbar_first_time_no_internet_button)) {
                            // Showing the ad leads to onRewarded if the user earns the reward, and
                            // that callback reveals the letter.
                            rewardedAd!!.show()
                        }
                        .show()
                } else {
                    Snackbar.make(gameLayout, R.string.snackbar_ad_not_loaded, Snackbar.LENGTH_SHORT).show()
                }
            } else {
                Snackbar.make(gameLayout, R.string.snackbar_no_ad, Snackbar.LENGTH_SHORT).show()
            }
        } else {
            Snackbar.make(gameLayout, R.string.need_internet, Snackbar.LENGTH_SHORT).show()
        }
    }

    // First and last letters stay visible, the rest is masked with '-'
    private fun buildMaskedWord(): String {
        // Example: "house" becomes "h---e". A one-letter word is returned unchanged, and an empty
        // word gives an empty string because the loop range is empty.
        val wordArray = word.toCharArray()
        for(i in 0..word.length - 1) {
            if(i == 0) {
                wordArray[0] = word[0]
            } else if(i == word.length - 1) {
                wordArray[word.length - 1] = word[word.length - 1]
            } else {
                wordArray[i] = '-'
            }
        }
        return String(wordArray)
    }

    /**
     * Rebuilds the display from the current text rather than from the word, so letters revealed
     * earlier stay visible.
     */
    private fun applyGuess(c: Char, textView: TextView, button: Button) {
        val wordArray = textView.text.toString().toCharArray()
        var guessSuccessful = false
        // Only inner positions are checked, so a letter found only at the first or last position
        // counts as a wrong guess.
        for(i in 1 until word.length - 1) {
            if(word[i] == c) {
                wordArray[i] = c
                guessSuccessful = true
            }
        }
        textView.text = String(wordArray)

        if(guessSuccessful) {
            button.background = ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.letter_correct)
            button.setTextColor(Color.WHITE)
            // Swapping in the no-op listener means each button can take part in at most one guess.
            button.setOnClickListener(LetterCorrectListener.instance)
            if(!correctLetters.contains(c)) {
                correctLetters.add(c)
            }
        } else {
            button.background = ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.letter_wrong)
            button.setTextColor(Color.WHITE)
            button.setOnClickListener(LetterWrongListener.instance)
            if(!wrongLetters.contains(c)) {
                wrongLetters.add(c)
            }

            // A wrong guess always costs a life, even if the letter already appears in
            // wrongLetters.
            remainingLives--
            when(remainingLives) {
                0 -> {
                    gameImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.classic_5, null))
                    // Disables all children, including the help button, so no guess or ad can
                    // change the outcome during the 1.5 second delay.
                    for(i in 0..gameLayout.childCount) {
                        gameLayout.getChildAt(i)?.isClickable = false
                    }

                    // The lambda reads textView, correctLetters and wrongLetters when it runs, not
                    // when it is posted.
                    handler.postDelayed({
                        listener.onGameLost(word, textView.text.toString(), correctLetters.toCharArray(), wrongLetters.toCharArray(), System.currentTimeMillis() - startTime)
                    }, 1500L)
                }
                1 -> gameImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.classic_4, null))
                2 -> gameImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.classic_3, null))
                3 -> gameImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.classic_2, null))
            }
        }

        // Checked after every guess, so a correct final guess ends the round in a win.
        if(isWordRevealed(textView)) {
            // Longer words score more, each wrong letter costs 10 points
            val score = (word.length - 2) * 15 + 100 - (10 * wrongLetters.size)
            for (i in 0..gameLayout.childCount) {
                gameLayout.getChildAt(i)?.isClickable = false
            }

            // Reports elapsed time measured when the callback runs, so it includes the 1.5 second
            // delay.
            handler.postDelayed({
                listener.onGameWon(System.currentTimeMillis() - startTime, score, word)
            }, 1500L)
        }
    }

    /**
     * Works only because '-' is the mask character that buildMaskedWord writes.
     */
    private fun isWordRevealed(textView: TextView): Boolean {
        return !textView.text.contains("-")
    }

    /**
     * Registers this fragment as the ad listener before loading, so the reward and close callbacks
     * below reach it; the ad unit id comes from a string resource.
     */
    private fun loadRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(activity!!)
        rewardedAd!!.rewardedVideoAdListener = this
        rewardedAd!!.loadAd(getString(R.string.game_video_id), AdRequest.Builder().build())
    }

    /**
     * Picks the leftmost masked inner position and reveals its letter through the normal guess
     * path, which also colours and locks that letter's button.
     */
    private fun revealHelpLetter() {
        if(wordTextView.text.contains("-")) {
            val wordArray = wordTextView.text.toString().toCharArray()
            var helpLetter: Char = '-'

            // Skips the first and last positions, which are never masked.
            for(i in 1 until wordArray.size - 1) {
                if(wordArray[i] == '-') {
                    helpLetter = word[i]
                    break
                }
            }

            val view = view
            if(helpLetter != '-' && view != null) {
                // Finds the button by a tag equal to the letter, so each letter button must carry
                // its letter as its tag.
                val button = view.findViewWithTag<Button>(helpLetter.toString())
                // The delay lets the rewarded ad's screen close before the guess is shown; a letter
                // tapped meanwhile is not guessed again.
                handler.postDelayed({
                    // Because applyGuess reveals every inner occurrence, one help can uncover
                    // several positions.
                    if (!correctLetters.contains(helpLetter)) applyGuess(helpLetter, wordTextView, button)
                }, 1500L)
            }
        }
    }

    /**
     * Prepares a fresh ad after one is closed, so the help button can offer another.
     */
    override fun onRewardedVideoAdClosed() {
        if(ConnectivityChecker(activity!!).isOnline) {
            loadRewardedAd()
        }
    }

    /**
     * Reveals the letter first, then starts loading the next ad.
     */
    override fun onRewarded(reward: RewardItem) {
        revealHelpLetter()
        if(ConnectivityChecker(activity!!).isOnline) {
            loadRewardedAd()
        }
    }

    /**
     * The ad callbacks below need no handling here.
     */
    override fun onRewardedVideoAdLeftApplication() { }

    override fun onRewardedVideoAdLoaded() { }

    override fun onRewardedVideoAdOpened() { }

    override fun onRewardedVideoCompleted() { }

    override fun onRewardedVideoStarted() { }

    /**
     * Tries again immediately whenever the device is online, with no delay or retry limit.
     */
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        if(ConnectivityChecker(activity!!).isOnline) {
            loadRewardedAd()
        }
    }
}
