/*
 * Tests the challenges tab and ChallengeActivity under Robolectric. Each test starts from
 * resetApp, usually signs in as "anna", and writes challenges to the Firebase tree under
 * users/anna/challenges along with the challenger's profile. The tests check the list and the
 * intent a tap builds, the tab's messages for signed-out, empty and offline states, and what a win
 * and a loss send. They also check that both results delete the challenge from Firebase and from
 * the local challenges table, and that the upload leaves the main thread. Requests are checked by
 * their decoded "host/path?query" in FunctionsServer.requests.
 */
package com.bririza.kremala

import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bririza.kremala.challenge.ChallengeGameFragment
import com.bririza.kremala.challenge.ChallengeLoseFragment
import com.bririza.kremala.challenge.ChallengeWinFragment
import com.bririza.kremala.challenge.ChallengesFragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChallengesTest {
    /**
     * Resetting before each test keeps one test's signed-in user, database rows and recorded
     * requests out of the next.
     */
    @Before
    fun setUp() = resetApp()

    /**
     * The profile supplies the name the list shows. The challenge is written under anna, so only a
     * player signed in as anna sees it.
     */
    private fun challenge(id: String, by: String, name: String, word: String) {
        database.child("users/$by/profile").setValue(
            mapOf("email" to "$by@mail.example", "name" to name, "photoUrl" to "https://photos.example/$by.png"))
        database.child("users/anna/challenges/$id").setValue(mapOf("by" to by, "word" to word))
    }

    private fun challengesTab() = openTab(R.id.menu_challenges, ChallengesFragment::class.java)

    /** Opens the first listed challenge as the tab's tap does, and starts the activity that the tap asks for. */
    private fun openFirstChallenge(): ChallengeActivity {
        val main = challengesTab()
        val recycler = main.findViewById<RecyclerView>(R.id.challenges_recycler)
        waitFor("listed challenge") { recycler.childCount > 0 }
        recycler.getChildAt(0).performClick()
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from exactly the extras the tab supplied.
        val intent = shadowOf(main).nextStartedActivity
        val challenge = Robolectric.buildActivity(ChallengeActivity::class.java, intent).setup().get()
        waitFor("challenge game") { challenge.shownFragment(android.R.id.content) is ChallengeGameFragment }
        return challenge
    }

    /**
     * The result stays null until Firebase answers. onCancelled leaves it null, which makes
     * waitFor time out.
     */
    private fun existsInFirebase(path: String): Boolean? {
        var exists: Boolean? = null
        database.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) { exists = dataSnapshot.exists() }
            override fun onCancelled(databaseError: DatabaseError) {}
        })
        waitFor("read $path") { exists != null }
        return exists
    }

    @Test
    fun challengesAreListedWithChallengerNamesAndATapOpensOne() {
        signIn("anna", "Anna")
        challenge("c1", "nikos", "Nikos", "ΚΑΡΕΚΛΑ")
        challenge("c2", "maria", "Maria", "ΘΑΛΑΣΣΑ")
        val main = challengesTab()
        val recycler = main.findViewById<RecyclerView>(R.id.challenges_recycler)
        // The rows must show the names in c1, c2 order.
        waitFor("two challenges") { texts(recycler) == listOf("Nikos", "Maria") }
        // The empty-list message is hidden once the list has rows.
        assertFalse(main.findViewById<TextView>(R.id.challenges_text).isShown)

        // Row 1 is Maria's, so the extras must carry ΘΑΛΑΣΣΑ, maria and c2.
        recycler.getChildAt(1).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChallengeActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("ΘΑΛΑΣΣΑ", "maria", "c2"),
            listOf("word", "challenger_id", "challenge_id").map { intent.getStringExtra(it) })
    }

    @Test
    fun messagesWhenSignedOutEmptyAndOffline() {
        // This tab opens before any sign-in, so it shows the login message.
        assertEquals(app.getString(R.string.need_login), challengesTab().text(R.id.challenges_text))
        signIn("anna", "Anna")
        val empty = challengesTab()
        waitFor("no challenges") { empty.text(R.id.challenges_text) == app.getString(R.string.no_challenges) }
        goOffline()
        // With the network gone, a freshly opened tab shows the internet message.
        assertEquals(app.getString(R.string.need_internet), challengesTab().text(R.id.challenges_text))
    }

    @Test
    fun solvedChallengeUploadsThePlayersScoreAndIsDeleted() {
        signIn("anna", "Anna")
        challenge("c1", "nikos", "Nikos", "ΘΑΛΑΣΣΑ")
        val game = openFirstChallenge()
        // The opened challenge has one local row, which must be gone after the result.
        assertEquals(1, storedRows("challenges"))
        game.tap('Α', 'Λ', 'Σ')
        waitFor("win screen") { game.shownFragment(android.R.id.content) is ChallengeWinFragment }
        // "0:0" followed by one digit means the win came within ten seconds.
        assertTrue(game.text(R.id.challenge_win_game_time).matches(Regex("Time: 0:0\\d")))
        // A win uploads under the signed-in player's uid, anna, with score 150.
        waitFor("score uploaded") { "score-service.example/addScore?uid=anna&score=150" in FunctionsServer.requests }
        // A deleted challenge is absent from Firebase and from the local table.
        waitFor("challenge deleted") { existsInFirebase("users/anna/challenges/c1") == false && storedRows("challenges") == 0 }
        game.findViewById<Button>(R.id.challenge_game_quit).performClick()
        assertTrue(game.isFinishing)
    }

    @Test
    fun lostChallengeGivesTheChallengerAHundredAndIsDeleted() {
        signIn("anna", "Anna")
        challenge("c1", "nikos", "Nikos", "ΘΑΛΑΣΣΑ")
        val game = openFirstChallenge()
        // None of these four letters occurs in ΘΑΛΑΣΣΑ, and they lead to the lose screen.
        game.tap('Β', 'Γ', 'Δ', 'Ε')
        waitFor("lose screen") { game.shownFragment(android.R.id.content) is ChallengeLoseFragment }
        // A loss uploads 100 under the challenger's uid, not the player's.
        waitFor("score uploaded") { "score-service.example/addScore?uid=nikos&score=100" in FunctionsServer.requests }
        waitFor("challenge deleted") { existsInFirebase("users/anna/challenges/c1") == false && storedRows("challenges") == 0 }
        game.findViewById<Button>(R.id.challenge_game_over_quit).performClick()
        assertTrue(game.isFinishing)
    }

    @Test
    fun challengeResultIsUploadedOffTheMainThread() {
        signIn("anna", "Anna")
        challenge("c1", "nikos", "Nikos", "ΘΑΛΑΣΣΑ")
        // The result callback is called directly, and the check polls up to 100 times at 50 ms
        // each, about five seconds.
        openFirstChallenge().onChallengeResult(100, "nikos")
        // The main looper stands still here, so an upload queued on the main thread is never sent.
        assertTrue((1..100).any { Thread.sleep(50); "score-service.example/addScore?uid=nikos&score=100" in FunctionsServer.requests })
    }
}
