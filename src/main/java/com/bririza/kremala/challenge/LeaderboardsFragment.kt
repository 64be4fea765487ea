/*
 * Shows the leaderboard list to a signed-in user, using a loader and a text message for the other
 * states. onCreate gets a LeaderboardsViewModel scoped to the activity. onCreateView picks one of
 * three states, and it does so only once per created view: an offline message, a login message, or
 * the list. In the list state it observes the leaderboards LiveData. A null or empty value
 * requests a download, and a later non-empty value fills the adapter and hides the loader. A
 * shared-preferences flag makes the stored leaderboards get deleted the first time this runs
 * online while the flag is unset.
 */
package com.bririza.kremala.challenge

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.bririza.kremala.R
import com.bririza.kremala.adapter.LeaderboardAdapter
import com.bririza.kremala.util.ConnectivityChecker
import com.bririza.kremala.viewmodel.LeaderboardsViewModel
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * Leaderboards fragment
 */
class LeaderboardsFragment : Fragment() {

    private lateinit var recycler: RecyclerView
    /**
     * Assigned only in the signed-in branch, and it is touched only inside that branch, so the
     * lateinit is never read unset.
     */
    private lateinit var adapter: LeaderboardAdapter

    private lateinit var loginText: TextView
    private lateinit var loader: MaterialProgressBar

    private lateinit var leaderboardsViewModel: LeaderboardsViewModel

    /**
     * initialized viewmodel
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.leaderboardsViewModel =
            ViewModelProviders.of(activity!!).get(LeaderboardsViewModel::class.java)
    }

    /**
     * Inflate fragment view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_leaderboards, container, false)
        loginText = v.findViewById(R.id.leaderboards_text)
        loader = v.findViewById(R.id.leaderboards_loader)
        recycler = v.findViewById(R.id.leaderboards_recycler)
        if (ConnectivityChecker(activity!!.baseContext).isOnline) {
            val sharedPref = activity!!.getSharedPreferences("kremala_pref", Context.MODE_PRIVATE)
            // The flag is written right after the delete call, so later views skip the deletion
            // until the preferences are cleared. This runs only when online.
            if (!sharedPref.getBoolean("is_updated", false)) {
                leaderboardsViewModel.deleteLeaderboards()
                sharedPref.edit().putBoolean("is_updated", true).apply()
            }
            // A null currentUser shows the login message instead of the list.
            if (FirebaseAuth.getInstance().currentUser == null) {
                loader.visibility = View.GONE
                loginText.visibility = View.VISIBLE
                loginText.text = getString(R.string.need_login)
            } else {
                loginText.visibility = View.GONE;
                loader.visibility = View.VISIBLE
                // The layout manager and adapter are created only when a user is signed in.
                recycler.layoutManager = LinearLayoutManager(activity!!.baseContext)
                adapter = LeaderboardAdapter(activity!!.baseContext);
                recycler.adapter = adapter
                // The loader stays visible until a non-empty list arrives. Every null or empty
                // emission calls downloadLeaderboards again.
                leaderboardsViewModel.leaderboards.observe(viewLifecycleOwner, Observer { leaderboards ->
                    if (leaderboards != null && leaderboards.isNotEmpty()) {
                        adapter.setLeaderboards(leaderboards)
                        loader.visibility = View.GONE
                    } else
                        leaderboardsViewModel.downloadLeaderboards()
                })

            }
        } else {
            // When offline, no observer or download is set up, so this state holds until the view
            // is created again.
            loader.visibility = View.GONE;
            loginText.visibility = View.VISIBLE
            loginText.text = getString(R.string.need_internet)
        }
        return v;
    }

    /**
     * Depicts companion object for constructing fragment
     */
    companion object {
        /**
         * Create instance of fragment
         * @return instance
         */
        fun newInstance() = LeaderboardsFragment()
    }
}
