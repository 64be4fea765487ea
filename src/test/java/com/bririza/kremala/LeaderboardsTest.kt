/*
 * Tests LeaderboardsFragment, opened as a MainActivity tab, with entries written to the test
 * database under "leaderboards". The tests check that rows are ranked by score and that rows
 * stored locally before the first online visit are dropped. They also check that the "is_updated"
 * preference is then set, and that signed-out and offline visits show a message and hide the
 * loader.
 */
package com.bririza.kremala

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bririza.kremala.challenge.LeaderboardsFragment
import com.bririza.kremala.model.db.AppRoomDatabase
import com.bririza.kremala.model.entity.Leaderboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LeaderboardsTest {
    @Before
    fun setUp() = resetApp()

    /**
     * One leaderboard entry as a map; the email and photo link are built from the name and id.
     */
    private fun row(id: Int, name: String, score: Int) =
        mapOf("id" to id, "email" to "$name@mail.example", "name" to name, "photoUrl" to "https://photos.example/$id.png", "score" to score)

    private fun leaderboardsTab() = openTab(R.id.menu_leaderboards, LeaderboardsFragment::class.java)

    private fun MainActivity.rows() = texts(findViewById<RecyclerView>(R.id.leaderboards_recycler))

    @Test
    fun downloadedRowsAreRankedByScore() {
        signIn("anna", "Anna")
        database.child("leaderboards").setValue(mapOf("a" to row(1, "Anna", 50), "b" to row(2, "Nikos", 120), "c" to row(3, "Maria", 80)))
        val main = leaderboardsTab()
        // Each row gives its rank, name and score texts in order. Scores 50, 120, 80 rank Nikos
        // first, Maria second and Anna third, whatever the map keys a, b, c.
        waitFor("three rows") { main.rows() == listOf("1", "Nikos", "120", "2", "Maria", "80", "3", "Anna", "50") }
        assertFalse(main.findViewById<View>(R.id.leaderboards_loader).isShown)
    }

    @Test
    fun rowsStoredBeforeTheFirstOnlineVisitAreCleared() {
        signIn("anna", "Anna")
        thread {
            // With score 999 this row would rank first if it were kept, so seeing only Anna's row
            // shows it was cleared.
            AppRoomDatabase.getDatabase(app).leaderboardsDao().insert(Leaderboard().apply { id = 9; name = "Old"; score = 999 })
        }.join()
        database.child("leaderboards").setValue(mapOf("a" to row(1, "Anna", 50)))
        val main = leaderboardsTab()
        waitFor("only the downloaded row") { main.rows() == listOf("1", "Anna", "50") }
        // Mode 0 is MODE_PRIVATE; the flag read here is set after the first online visit.
        assertTrue(app.getSharedPreferences("kremala_pref", 0).getBoolean("is_updated", false))
    }

    @Test
    fun messagesWhenSignedOutAndOffline() {
        val signedOut = leaderboardsTab()
        assertEquals(app.getString(R.string.need_login), signedOut.text(R.id.leaderboards_text))
        assertFalse(signedOut.findViewById<View>(R.id.leaderboards_loader).isShown)
        goOffline()
        // A second MainActivity opened after going offline shows the internet message instead of
        // the login one.
        val offline = leaderboardsTab()
        assertEquals(app.getString(R.string.need_internet), offline.text(R.id.leaderboards_text))
        assertFalse(offline.findViewById<View>(R.id.leaderboards_loader).isShown)
    }
}
