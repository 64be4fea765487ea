/*
 * Shows the main screen with a bottom navigation bar that swaps one of three fragments into a
 * single container, and acts as the host for callbacks from ChallengesFragment and HomeFragment.
 * Each callback either starts another activity (game, shop, challenge, login) or signs the user
 * out. The listener is registered before the initial selection is set, so setting the selection
 * also runs the fragment swap and the home fragment appears on launch.
 */
package com.bririza.kremala

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.facebook.login.LoginManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.bririza.kremala.challenge.ChallengesFragment
import com.bririza.kremala.challenge.HomeFragment
import com.bririza.kremala.challenge.LeaderboardsFragment
import com.bririza.kremala.model.entity.Challenge

class MainActivity : AppCompatActivity(),
        BottomNavigationView.OnNavigationItemSelectedListener,
        ChallengesFragment.IChallengesFragment,
        HomeFragment.IHomeFragment
{
    private lateinit var bottomNavigation: BottomNavigationView

    override fun onBackPressed() {
        System.exit(0)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        bottomNavigation = findViewById(R.id.main_bottom_navigation)
        bottomNavigation.setOnNavigationItemSelectedListener(this)
        // Assigning selectedItemId calls onNavigationItemSelected through the listener set just
        // above; swapping these two lines would leave the container empty at start.
        bottomNavigation.selectedItemId = R.id.menu_game
    }

    // Always returns true, so the bar marks the tapped item as selected; an unknown id still
    // commits a transaction, but it is empty and the current fragment stays.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val fragment = when (item.itemId) {
            R.id.menu_challenges -> ChallengesFragment.newInstance()
            R.id.menu_game -> HomeFragment.newInstance()
            R.id.menu_leaderboards -> LeaderboardsFragment.newInstance()
            else -> null
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (fragment != null) {
            fragmentTransaction.replace(R.id.main_fragment_container, fragment)
        }
        fragmentTransaction.commit()

        return true
    }

    override fun onPlayClicked() {
        val intent = Intent(this, GameActivity::class.java)
        startActivity(intent)
    }

    // Does nothing when no Firebase user is signed in; otherwise it also logs out of the Facebook
    // SDK if any linked provider is facebook.com, signs out of Firebase, and finishes so Back
    // cannot return here.
    override fun onLogoutClicked() {
        if (FirebaseAuth.getInstance().currentUser != null) {
            val user: FirebaseUser = FirebaseAuth.getInstance().currentUser!!
            for (profile in user.providerData) {
                if (profile.providerId == "facebook.com") {
                    LoginManager.getInstance().logOut()
                }
            }

            FirebaseAuth.getInstance().signOut()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    override fun onShopClicked() {
        val intent = Intent(this, ShopActivity::class.java)
        startActivity(intent)
    }

    // The receiving activity must read the word, challenger and challenge id under these exact
    // extra keys.
    override fun onChallengeOpened(challenge: Challenge) {
        val intent = Intent(this, ChallengeActivity::class.java)
        intent.putExtra("word", challenge.word)
        intent.putExtra("challenger_id", challenge.by)
        intent.putExtra("challenge_id", challenge.id)
        startActivity(intent)
    }
}
