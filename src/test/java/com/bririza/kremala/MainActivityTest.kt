/*
 * Tests MainActivity: bottom navigation between three fragments, and the first-run word download
 * with its snackbar and Play button. It also covers the offline first run, whose snackbar action
 * quits, and the home tab's name, live score and logout. Words and the user's score are written to
 * the test database before or while the activity runs. Started activities are read back from
 * Robolectric's record of intents.
 */
package com.bririza.kremala

import android.widget.Button
import android.widget.TextView
import com.bririza.kremala.challenge.ChallengesFragment
import com.bririza.kremala.challenge.HomeFragment
import com.bririza.kremala.challenge.LeaderboardsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = resetApp()

    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.shown() = shownFragment(R.id.main_fragment_container)

    @Test
    fun bottomNavigationSwitchesTabs() {
        val main = startMain()
        waitFor("home tab") { main.shown() is HomeFragment }
        val navigation = main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation)
        // Setting selectedItemId selects the item as a tap would, so the tab listener runs.
        navigation.selectedItemId = R.id.menu_challenges
        waitFor("challenges tab") { main.shown() is ChallengesFragment }
        navigation.selectedItemId = R.id.menu_leaderboards
        waitFor("leaderboards tab") { main.shown() is LeaderboardsFragment }
        // The game item leads back to HomeFragment.
        navigation.selectedItemId = R.id.menu_game
        waitFor("home tab again") { main.shown() is HomeFragment }
    }

    @Test
    fun wordsDownloadWhileSnackbarShowsThenPlayOpensGame() {
        // The controller is kept so this first activity can be paused, stopped and destroyed
        // before the second one starts.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("download snackbar") { snackbarText(first.get()) == "Downloading words..." }
        // While words are still downloading, Play starts no activity.
        first.get().findViewById<Button>(R.id.home_play_button).performClick()
        assertNull(shadowOf(first.get()).nextStartedActivity)
        first.pause().stop().destroy()

        // Two words written before the second start; the wait below needs both stored and the
        // snackbar dismissed.
        database.child("words").setValue(mapOf("a" to "ΘΑΛΑΣΣΑ", "b" to "ΒΙΒΛΙΟ"))
        val main = startMain()
        waitFor("words stored and snackbar gone") { storedRows("words") == 2 && snackbarText(main) == null }
        assertEquals("Anonymous", main.findViewById<TextView>(R.id.home_user_name).text)
        // Signed out, the score reads "0".
        assertEquals("0", main.findViewById<TextView>(R.id.home_user_score).text)
        main.findViewById<Button>(R.id.home_play_button).performClick()
        assertEquals(GameActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun offlineWithoutWordsTheSnackbarActionQuits() {
        // A word exists in the database, but offline nothing is downloaded, so no words are stored
        // and Play starts nothing.
        database.child("words").setValue(mapOf("a" to "ΘΑΛΑΣΣΑ"))
        goOffline()
        val main = startMain()
        waitFor("offline snackbar") {
            snackbarText(main) == app.getString(R.string.snackbar_first_time_no_internet_text)
        }
        assertEquals(0, storedRows("words"))
        main.findViewById<Button>(R.id.home_play_button).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        // The offline snackbar's action finishes the activity.
        main.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun signedInHomeShowsNameAndFollowsScore() {
        signIn("anna", "Anna")
        database.child("users/anna/score").setValue(250)
        val main = startMain()
        val score = main.findViewById<TextView>(R.id.home_user_score)
        waitFor("score") { score.text == "250" }
        assertEquals("Anna", main.findViewById<TextView>(R.id.home_user_name).text)
        // Changed after start, the new value still reaches the view, so the score follows the
        // database rather than being read once.
        database.child("users/anna/score").setValue(410)
        waitFor("new score") { score.text == "410" }
    }

    @Test
    fun logoutSignsOutAndOpensLogin() {
        signIn("anna", "Anna")
        val main = startMain()
        val logout = main.findViewById<TextView>(R.id.home_user_logout)
        assertTrue(logout.isShown)
        // Logout signs out of Firebase, opens LoginActivity and finishes the home screen.
        logout.performClick()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun signedOutHomeHasNoLogout() {
        val main = startMain()
        assertFalse(main.findViewById<TextView>(R.id.home_user_logout).isShown)
    }
}
