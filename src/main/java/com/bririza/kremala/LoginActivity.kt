/*
 * Acts as the launcher. A player already signed in to Firebase is sent to MainActivity before any
 * layout is set. Otherwise the Facebook button starts a Facebook login whose result comes back
 * through onActivityResult into the callback manager. The registered callback exchanges the access
 * token for a Firebase credential. Success opens MainActivity, and cancel, error or a failed
 * sign-in shows a snackbar.
 */
package com.bririza.kremala

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth

/**
 * The launcher: a signed-in player goes straight on to MainActivity; others log in with Facebook
 * through Firebase, or play without logging in.
 */
class LoginActivity : AppCompatActivity() {
    /**
     * Holds the pending Facebook login until onActivityResult hands it the result.
     */
    private val callbackManager = CallbackManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The return skips the layout and the callback registration for a signed-in player, since
        // openMain also finishes this activity.
        if (FirebaseAuth.getInstance().currentUser != null) {
            openMain()
            return
        }
        setContentView(R.layout.activity_login)

        // This is registered before the button can start a login, so the login's result always
        // finds this callback.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // Firebase signs in with the Facebook access token wrapped as a credential.
                val credential = FacebookAuthProvider.getCredential(result.accessToken.token)
                // The listener is tied to this activity, so it is not called after the activity
                // has stopped.
                FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this@LoginActivity) { task ->
                    if (task.isSuccessful) openMain() else showOops()
                }
            }

            override fun onCancel() = showOops()

            // A failed login gets the same message as a cancelled one.
            override fun onError(error: FacebookException) = showOops()
        })
        findViewById<Button>(R.id.login_facebook_button).setOnClickListener {
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
        }
        // Playing without logging in opens MainActivity with no Firebase user.
        findViewById<Button>(R.id.login_play_button).setOnClickListener { openMain() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the Facebook callbacks never run.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the login screen, so Back from MainActivity does not return to it.
        finish()
    }

    private fun showOops() {
        Snackbar.make(findViewById(R.id.login_layout), getString(R.string.Oops), Snackbar.LENGTH_LONG).show()
    }
}
