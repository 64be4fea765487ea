/*
 * Drives GameActivity under Robolectric through whole games on a single stored word, ΘΑΛΑΣΣΑ.
 * setUp clears the app state and stores that word. Each test then starts the activity and waits
 * for GameFragment with the masked word. It taps letter buttons and waits for the result fragment
 * to replace the game. The checks cover the win screen's time and score, the requests
 * FunctionsServer records, the second-chance path, the help ad and the offline help message.
 */
package com.bririza.kremala

import android.graphics.Color
import android.widget.Button
import com.bririza.kremala.challenge.GameFragment
import com.bririza.kremala.challenge.LoseGameFragment
import com.bririza.kremala.challenge.TryAgainFragment
import com.bririza.kremala.challenge.TryAgainLoseFragment
import com.bririza.kremala.challenge.WinGameFragment
import com.bririza.kremala.model.db.AppRoomDatabase
import com.bririza.kremala.model.entity.Word
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    @Before
    fun setUp() {
        resetApp()
        // The insert runs on its own thread and join() waits for it, so the word is in the
        // database before any test starts a game.
        thread { AppRoomDatabase.getDatabase(app).wordDao().insert(Word("ΘΑΛΑΣΣΑ")) }.join()
    }

    private fun startGame(): GameActivity {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        waitFor("a game") { game.shownFragment(android.R.id.content) is GameFragment }
        // ΘΑΛΑΣΣΑ has seven letters, and only the first and last are shown at the start. The inner
        // Α's stay masked even though Α is also the last letter.
        assertEquals("Θ-----Α", game.text(R.id.game_word))
        return game
    }

    /**
     * Letter buttons are found by a tag equal to the letter as a one-character string.
     */
    private fun GameActivity.letter(letter: Char) = window.decorView.findViewWithTag<Button>(letter.toString())

    private fun GameActivity.waitForScreen(fragmentClass: Class<*>) =
        waitFor(fragmentClass.simpleName) { fragmentClass.isInstance(shownFragment(android.R.id.content)) }

    /**
     * Α is a hit that reveals ΘΑ-Α--Α, and Β, Γ, Δ, Ε are four misses. Together these taps reach
     * the lose screen, whose second-chance button leads to TryAgainFragment.
     */
    private fun GameActivity.loseToSecondChance() {
        tap('Α', 'Β', 'Γ', 'Δ', 'Ε')
        waitForScreen(LoseGameFragment::class.java)
        findViewById<Button>(R.id.lose_game_second_chance).performClick()
        waitForScreen(TryAgainFragment::class.java)
    }

    @Test
    fun winShowsTimeAndScoreReportsItAndSendsOneChallenge() {
        signIn("anna", "Anna")
        val game = startGame()
        // Β is the one miss, and Α, Λ, Σ fill in the rest of ΘΑΛΑΣΣΑ.
        game.tap('Β', 'Α', 'Λ', 'Σ')
        game.waitForScreen(WinGameFragment::class.java)
        // Minutes and two-digit seconds, so the game must have ended within ten seconds.
        assertTrue(game.text(R.id.win_game_time).matches(Regex("Time: 0:0\\d")))
        assertEquals("Score: 165", game.text(R.id.win_game_score))
        // The signed-in user's uid and the shown score of 165 go out as query parameters.
        waitFor("score reported") { "functions.example/addScore?uid=anna&score=165" in FunctionsServer.requests }

        val challenge = game.findViewById<Button>(R.id.win_game_challenge)
        // Two clicks still give only one sendChallenge request, and the snackbar says no more
        // challenges can be sent.
        challenge.performClick()
        challenge.performClick()
        waitFor("no more challenges") { snackbarText(game) == app.getString(R.string.no_more_challenge) }
        assertEquals(listOf("functions.example/sendChallenge?uid=anna&word=ΘΑΛΑΣΣΑ"),
            FunctionsServer.requests.filter { "sendChallenge" in it })
        game.findViewById<Button>(R.id.win_game_quit).performClick()
        assertTrue(game.isFinishing)
    }

    @Test
    fun scoreAndChallengeAreSentOffTheMainThread() {
        signIn("anna", "Anna")
        val game = startGame()
        // Called directly rather than through a win. The polling below sleeps on the test thread
        // up to 100 times 50 ms, about five seconds, for both requests.
        game.reportScore(165)
        game.sendChallenge("ΘΑΛΑΣΣΑ")
        // The main looper stands still here, so requests queued on the main thread are never sent.
        assertTrue((1..100).any { Thread.sleep(50); FunctionsServer.requests.size == 2 })
    }

    @Test
    fun secondChanceKeepsEarlierLettersAndItsWinShowsNoScoreSignedOut() {
        val game = startGame()
        game.loseToSecondChance()
        // The Α guessed before losing is still revealed in the second chance.
        assertEquals("ΘΑ-Α--Α", game.text(R.id.try_again_word))
        // Letters already used (Α a hit, Ε a miss) are white, while the unused Λ is not.
        assertEquals(Color.WHITE, game.letter('Α').currentTextColor)
        assertEquals(Color.WHITE, game.letter('Ε').currentTextColor)
        assertNotEquals(Color.WHITE, game.letter('Λ').currentTextColor)

        game.tap('Λ', 'Σ')
        game.waitForScreen(WinGameFragment::class.java)
        // No signIn in this test, so the win shows no score, hides the challenge button and sends
        // no request.
        assertEquals("", game.text(R.id.win_game_score))
        assertFalse(game.findViewById<Button>(R.id.win_game_challenge).isShown)
        assertTrue(FunctionsServer.requests.isEmpty())
    }

    @Test
    fun secondChanceLostThenPlayAgainStartsANewGame() {
        val game = startGame()
        game.loseToSecondChance()
        // Two more misses end the second chance.
        game.tap('Ζ', 'Η')
        game.waitForScreen(TryAgainLoseFragment::class.java)
        game.findViewById<Button>(R.id.try_again_game_over_play_again).performClick()
        game.waitForScreen(GameFragment::class.java)
        // Only one word is stored, so the new game shows the same masked word.
        assertEquals("Θ-----Α", game.text(R.id.game_word))
    }

    @Test
    fun helpAdRewardRevealsTheLeftmostHiddenLetter() {
        val game = startGame()
        // After Α the hidden letters are Λ, Σ, Σ at positions three, five and six, so the leftmost
        // hidden one is Λ.
        game.tap('Α')
        game.findViewById<Button>(R.id.game_help).performClick()
        waitFor("ad offer") { snackbarText(game) == app.getString(R.string.snackbar_show_ad) }
        // The snackbar action shows the rewarded video, whose show() here calls onRewarded at once
        // on this thread.
        game.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
        waitFor("help letter") { game.text(R.id.game_word) == "ΘΑΛΑ--Α" }
        assertEquals(Color.WHITE, game.letter('Λ').currentTextColor)
    }

    @Test
    fun offlineHelpAsksForInternet() {
        // Set before the activity starts, so the game begins offline.
        goOffline()
        val game = startGame()
        game.findViewById<Button>(R.id.game_help).performClick()
        waitFor("need internet") { snackbarText(game) == app.getString(R.string.need_internet) }
    }
}
