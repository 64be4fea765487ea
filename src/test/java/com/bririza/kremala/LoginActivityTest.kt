/*
 * Tests where LoginActivity sends the user: Facebook login with an account held, login with none,
 * playing without login, and a start while already signed in. Robolectric only records the
 * activities an activity starts. openedMain therefore builds MainActivity from the recorded intent
 * to check the name it shows.
 */
package com.bririza.kremala

import android.widget.Button
import com.facebook.login.LoginManager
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
class LoginActivityTest {
    @Before
    fun setUp() = resetApp()

    private fun startLogin() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** Starts the activity that the login screen asked for, as Android would. */
    private fun openedMain(login: LoginActivity): MainActivity {
        // nextStartedActivity takes the intent off Robolectric's queue, so a second call for the
        // same start would find nothing.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun facebookLoginSignsInAndOpensMainWithTheUsersName() {
        // The login manager signs in to this account, posts onSuccess with a new token to the main
        // looper, and the app then signs in to Firebase as "anna".
        LoginManager.getInstance().holdAccount("anna", "Anna", "https://photos.example/anna.png")
        val login = startLogin()
        login.findViewById<Button>(R.id.login_facebook_button).performClick()
        waitFor("login finished") { login.isFinishing }
        assertEquals("anna", FirebaseAuth.getInstance().currentUser!!.uid)
        assertEquals("Anna", openedMain(login).text(R.id.home_user_name))
    }

    @Test
    fun loginWithNoAccountShowsOopsAndStays() {
        // No account is held, so the login manager posts onCancel. The screen must show Oops, stay
        // open, leave Firebase signed out and start nothing.
        val login = startLogin()
        login.findViewById<Button>(R.id.login_facebook_button).performClick()
        waitFor("Oops") { snackbarText(login) == app.getString(R.string.Oops) }
        assertFalse(login.isFinishing)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun playWithoutLoggingInOpensMainSignedOut() {
        val login = startLogin()
        login.findViewById<Button>(R.id.login_play_button).performClick()
        assertTrue(login.isFinishing)
        // A signed-out home shows "Anonymous" as the user name.
        assertEquals("Anonymous", openedMain(login).text(R.id.home_user_name))
    }

    @Test
    fun signedInStartGoesStraightToMain() {
        signIn("anna", "Anna")
        // Already signed in, the login screen finishes during setup without any click and opens
        // MainActivity.
        val login = startLogin()
        assertTrue(login.isFinishing)
        assertEquals("Anna", openedMain(login).text(R.id.home_user_name))
    }
}
