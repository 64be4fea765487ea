/*
 * Shows the home screen with the user's name, photo and score and the play, shop and logout
 * controls, and forwards each click to the hosting activity through IHomeFragment. The order of
 * lifecycle calls matters. onAttach stores the listener, and onCreate gets a HomeViewModel scoped
 * to the activity, so other fragments of that activity get the same instance. onCreateView binds
 * the views and observes the word list, which decides whether play works or a first-load snackbar
 * appears. onViewCreated then fills in the user details, because by then every view field is
 * bound.
 */
package com.bririza.kremala.challenge

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.bririza.kremala.R
import com.bririza.kremala.util.ConnectivityChecker
import com.bririza.kremala.viewmodel.HomeViewModel
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.squareup.picasso.Picasso

/**
 * Home screen fragment
 */
class HomeFragment : Fragment() {

    private lateinit var homeViewModel: HomeViewModel
    /**
     * Set in onAttach, and every click handler in this fragment calls through it.
     */
    private lateinit var listener: IHomeFragment

    /**
     * Kept so that a later non-empty words update can dismiss the indefinite snackbar that
     * PrepareFirstLoad created.
     */
    private var snackbar: Snackbar? = null

    private lateinit var homeLayout: ConstraintLayout
    private lateinit var userName: TextView
    private lateinit var userScore: TextView
    private lateinit var userPhoto: ImageView
    private lateinit var userLogout: TextView

    private lateinit var play: Button
    private lateinit var shop: Button

    /**
     * get listener
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            // The cast fails if the host does not implement IHomeFragment, and the exception is
            // rethrown with the host's toString as its message.
            listener = context as IHomeFragment
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString())
        }
    }

    /**
     * initialized viewmodel
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment is not attached, but onCreate runs after onAttach, so
        // a host exists here.
        this.homeViewModel = ViewModelProviders.of(activity!!).get(HomeViewModel::class.java)
    }

    /**
     * Inflate fragment view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_home, container, false)
        userLogout = v.findViewById(R.id.home_user_logout)
        // The logout control is shown and given a click handler only when currentUser is non-null;
        // otherwise it stays hidden and inert.
        if (FirebaseAuth.getInstance().currentUser != null) {
            userLogout.visibility = View.VISIBLE
            userLogout.setOnClickListener { listener.onLogoutClicked() }
        } else userLogout.visibility = View.GONE
        homeLayout = v.findViewById(R.id.home_layout)
        userScore = v.findViewById(R.id.home_user_score)
        userName = v.findViewById(R.id.home_user_name)
        userPhoto = v.findViewById(R.id.home_user_photo)
        shop = v.findViewById(R.id.home_shop_button)
        shop.setOnClickListener { listener.onShopClicked() }
        play = v.findViewById(R.id.home_play_button)
        // Play has no click listener until a non-empty list arrives. Each null or empty emission
        // builds a new snackbar and, if online, starts a download. When the download fills the
        // list, the observer runs again, dismisses the snackbar and wires play.
        homeViewModel.words.observe(viewLifecycleOwner, Observer { words ->
            if (words != null && words.isNotEmpty()) {
                if (snackbar != null && snackbar!!.isShown)
                    snackbar?.dismiss()
                play.setOnClickListener { listener.onPlayClicked() }
            } else {
                PrepareFirstLoad()
                // When offline, no download starts, and the snackbar from PrepareFirstLoad is the
                // only way out.
                if(ConnectivityChecker(activity!!.baseContext).isOnline)
                    homeViewModel.downloadWords()
            }
        })
        return v
    }

    /**
     * Fill info
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userName.text = homeViewModel.getUserName()
        // If the URL is null, userPhoto keeps whatever image the layout gives it.
        if (homeViewModel.getUserPhotoUrl() != null) {
            // Corners are rounded to 24dp, and ic_person shows while Picasso loads the image.
            val roundedTransformation =
                RoundedTransformationBuilder()
                    .cornerRadiusDp(24f)
                    .build()
            Picasso.get()
                .load(homeViewModel.getUserPhotoUrl())
                .transform(roundedTransformation)
                .placeholder(R.drawable.ic_person)
                .into(userPhoto)
        }
        // Scores are observed only if the device is online at this moment, so an offline start
        // leaves userScore showing its layout text.
        if(ConnectivityChecker(activity!!.baseContext).isOnline)
            homeViewModel.scores.observe(viewLifecycleOwner, Observer {
                // Reads the current value back from the LiveData, which matches the value passed
                // to the observer.
                userScore.text = homeViewModel.scores.value
            })
    }

    /**
     * Shows a snackbar while no words are stored yet
     */
    private fun PrepareFirstLoad() {
        // When offline, the snackbar stays until it is dismissed, and its action button finishes
        // the whole activity.
        if (!ConnectivityChecker(activity!!.baseContext).isOnline) {
            snackbar = Snackbar.make(homeLayout, R.string.snackbar_first_time_no_internet_text,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.snackbar_first_time_no_internet_button)) { _ -> activity!!.finish() }
            snackbar?.show()
        } else {
            // When online, a ProgressBar is added beside the snackbar's message text. It is
            // inserted into the parent of the Material library's snackbar_text view, and the cast
            // throws if that parent is missing.
            snackbar = Snackbar.make(homeLayout, getString(R.string.snackbar_first_time_downloading_words),
                Snackbar.LENGTH_INDEFINITE)
            val snackbarTextView =
                snackbar?.view?.findViewById<TextView>(R.id.snackbar_text)
            (snackbarTextView?.parent as ViewGroup).addView(ProgressBar(activity!!.baseContext))
            snackbar?.show()
        }
    }

    /**
     * Listener interface to communicate with activity
     */
    interface IHomeFragment {
        /**
         * Reached only after the word list has been non-empty at least once while this view
         * exists.
         */
        fun onPlayClicked()
        /**
         * Wired only if a user was signed in when the view was created.
         */
        fun onLogoutClicked()
        fun onShopClicked()
    }

    /**
     * Depicts companion object for constructing fragment
     */
    companion object {
        /**
         * Create instance of fragment
         * @return instance
         */
        fun newInstance() = HomeFragment()
    }
}
