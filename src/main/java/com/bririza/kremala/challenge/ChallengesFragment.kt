/*
 * Lists challenges from ChallengesViewModel and forwards a tapped one to the host activity.
 * onCreateView shows one of three states, checked in this order: no connection, no signed-in
 * Firebase user, or the list. Only the list state builds the adapter, starts a download and
 * observes the challenges LiveData. The message view then toggles between hidden and no_challenges
 * as results arrive. Taps return through onChallengeClicked and go on to onChallengeOpened.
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
import com.bririza.kremala.adapter.ChallengeAdapter
import com.bririza.kremala.model.entity.Challenge
import com.bririza.kremala.util.ConnectivityChecker
import com.bririza.kremala.viewmodel.ChallengesViewModel

class ChallengesFragment : Fragment(), ChallengeAdapter.OnChallengeClickListener {
    companion object {
        fun newInstance(): ChallengesFragment = ChallengesFragment()
    }

    private lateinit var listener: IChallengesFragment
    private lateinit var recycler: RecyclerView
    /**
     * Set only in the online, signed-in branch of onCreateView; the observer and the click
     * callback both rely on it.
     */
    private lateinit var adapter: ChallengeAdapter
    private lateinit var viewModel: ChallengesViewModel
    private lateinit var loginText: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as IChallengesFragment
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity lets other fragments of that activity share the view model, and
        // keeps it alive across recreations of this fragment's view.
        viewModel = ViewModelProviders.of(activity!!).get(ChallengesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_challenges, container, false)
        loginText = view.findViewById(R.id.challenges_text)
        recycler = view.findViewById(R.id.challenges_recycler)

        // Connectivity is checked once per view creation, so a later change does not update this
        // screen.
        if (ConnectivityChecker(activity!!.baseContext).isOnline) {
            val auth = FirebaseAuth.getInstance()
            if (auth.currentUser == null) {
                loginText.visibility = View.VISIBLE
                loginText.text = getString(R.string.need_login)
            } else {
                loginText.visibility = View.GONE

                recycler.layoutManager = LinearLayoutManager(activity!!.baseContext)
                adapter = ChallengeAdapter(activity!!.baseContext, this)
                recycler.adapter = adapter

                // The download starts again on each view creation in this branch.
                viewModel.downloadChallenges()
                // viewLifecycleOwner ends the subscription at onDestroyView, so an old view is
                // never updated, and a new observer receives the current value at once.
                viewModel.challenges
                    .observe(viewLifecycleOwner, Observer { challenges ->
                        run {
                            // A null or empty list shows no_challenges; a null value also leaves
                            // the adapter's previous list in place.
                            if (challenges == null || challenges.isEmpty()) {
                                loginText.visibility = View.VISIBLE
                                loginText.text = getString(R.string.no_challenges)
                            } else {
                                loginText.visibility = View.GONE
                            }
                            if (challenges != null) {
                                adapter.setChallenges(challenges)
                            }
                        }
                    })
            }
        } else {
            loginText.visibility = View.VISIBLE
            loginText.text = getString(R.string.need_internet)
        }

        return view
    }

    override fun onChallengeClicked(challenge: Challenge) {
        listener.onChallengeOpened(challenge)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface IChallengesFragment {
        fun onChallengeOpened(challenge: Challenge)
    }
}
