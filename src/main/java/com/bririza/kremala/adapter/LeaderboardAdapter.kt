/*
 * Shows leaderboard entries in a RecyclerView as rows with rank, name, score and a rounded photo
 * loaded by Picasso. setLeaderboards sorts the incoming list by score, highest first, using
 * LeaderboardComparator and then redraws every row. Each rank comes from the row's position in
 * that sorted list, so it is never stored in the data.
 */
package com.bririza.kremala.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bririza.kremala.R
import com.bririza.kremala.model.entity.Leaderboard
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.squareup.picasso.Picasso

class LeaderboardAdapter(context: Context)
    : RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder>() {

    inner class LeaderboardViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val numberView: TextView = itemView.findViewById(R.id.item_leaderboard_number)
        val nameView: TextView = itemView.findViewById(R.id.item_leaderboard_name)
        val scoreView: TextView = itemView.findViewById(R.id.item_leaderboard_score)
        val imageView: ImageView = itemView.findViewById(R.id.item_leaderboard_image)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var leaderboards: List<Leaderboard> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderboardAdapter.LeaderboardViewHolder {
        val itemView = inflater.inflate(R.layout.item_leaderboard, parent, false)

        return LeaderboardViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: LeaderboardViewHolder, position: Int) {
        val leaderboard = leaderboards[position]
        // Rank counts from 1: the first row (position 0) shows "1".
        holder.numberView.text = (position + 1).toString()
        holder.nameView.text = leaderboard.name
        holder.scoreView.text = leaderboard.score.toString()

        val transformation = RoundedTransformationBuilder().cornerRadiusDp(24.0f).build()
        Picasso.get()
                .load(leaderboard.photoUrl)
                .transform(transformation)
                .placeholder(R.drawable.ic_person)
                .into(holder.imageView)
    }

    fun setLeaderboards(leaderboards: List<Leaderboard>) {
        // The sort is stable, so equal scores keep their incoming order; for example, scores 5, 9,
        // 7 become 9, 7, 5 and are shown as ranks 1, 2, 3.
        this.leaderboards = leaderboards.sortedWith(LeaderboardComparator())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return leaderboards.size
    }

    /**
     * Compares o2 with o1 instead of o1 with o2, which reverses the natural order and puts higher
     * scores first.
     */
    class LeaderboardComparator: Comparator<Leaderboard> {
        override fun compare(o1: Leaderboard, o2: Leaderboard): Int = compareValues(o2.score, o1.score)
    }
}
