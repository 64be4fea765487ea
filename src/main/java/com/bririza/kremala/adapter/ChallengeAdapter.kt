/*
 * Binds a list of challenges to RecyclerView cards, each showing a name and a rounded photo loaded
 * by Picasso. Taps on a card go to the OnChallengeClickListener passed in the constructor. The
 * list starts empty, so no rows appear until setChallenges replaces it and triggers a full redraw.
 */
package com.bririza.kremala.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bririza.kremala.R
import com.bririza.kremala.model.entity.Challenge
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.squareup.picasso.Picasso

class ChallengeAdapter(private val context: Context,
                       val listener: OnChallengeClickListener)
    : RecyclerView.Adapter<ChallengeAdapter.ChallengeViewHolder>() {

    /**
     * Implemented by the host screen to react when a card is tapped.
     */
    interface OnChallengeClickListener {
        fun onChallengeClicked(challenge: Challenge)
    }

    class ChallengeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val cardLayout: CardView = itemView.findViewById(R.id.item_challenge_layout)
        val nameView: TextView = itemView.findViewById(R.id.item_challenge_name)
        val imageView: ImageView = itemView.findViewById(R.id.item_challenge_image)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var challenges: List<Challenge> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChallengeAdapter.ChallengeViewHolder {
        val itemView = inflater.inflate(R.layout.item_challenge, parent, false)

        return ChallengeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ChallengeViewHolder, position: Int) {
        val challenge = challenges[position]
        holder.nameView.text = challenge.name

        // A 24dp corner transformation is built on each bind; ic_person appears while the photo
        // loads or if no image is set.
        val transformation = RoundedTransformationBuilder().cornerRadiusDp(24.0f).build()
        Picasso.get()
                .load(challenge.photoUrl)
                .transform(transformation)
                .placeholder(R.drawable.ic_person)
                .into(holder.imageView)

        // The click handler is set again on every bind, so a recycled card reports the challenge
        // at its new position, not the one it showed before.
        holder.cardLayout.setOnClickListener { this.listener.onChallengeClicked(challenge) }
    }

    /**
     * Replaces the whole list; notifyDataSetChanged rebinds every visible row, with no item
     * animations.
     */
    fun setChallenges(challenges: List<Challenge>) {
        this.challenges = challenges
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return challenges.size
    }
}
