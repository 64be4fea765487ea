/*
 * Sends game results to remote HTTP functions. uploadScore and sendChallenge each build a GET URL
 * carrying the signed-in user's uid plus one value, and run it through one shared OkHttpClient.
 * Both return without a request when no one is signed in. Both log any exception instead of
 * throwing it.
 */
package com.bririza.kremala.repository

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class GameRepository {

    private val okHttpClient = OkHttpClient()
    private val firebaseAuth = FirebaseAuth.getInstance()

    suspend fun uploadScore(score: Int) {
        if (firebaseAuth.currentUser == null) return
        try {
            val url = HttpUrl.parse("https://functions.example/addScore")!!
                    .newBuilder()
                    .addQueryParameter("uid", firebaseAuth.currentUser!!.uid)
                    .addQueryParameter("score", score.toString())
                    .build()
                    .toString()

            val request = Request.Builder().url(url).build()

            // execute blocks the calling thread until the response arrives, and the suspend
            // modifier does not change thread, so callers must run this on a background
            // dispatcher; close frees the connection because the body is never read.
            okHttpClient.newCall(request).execute().close()
        } catch (e: Exception) {
            Log.d("MYREPOSITORY", "Error @ send challenge " + e.message)
        }
    }

    suspend fun sendChallenge(word: String) {
        if (firebaseAuth.currentUser == null) return
        try {
            // addQueryParameter percent-encodes the word, so a space becomes %20 and any text the
            // player typed arrives as one parameter.
            val url = HttpUrl.parse("https://functions.example/sendChallenge")!!
                    .newBuilder()
                    .addQueryParameter("uid", firebaseAuth.currentUser!!.uid)
                    .addQueryParameter("word", word)
                    .build()
                    .toString()

            val request = Request.Builder().url(url).build()

            okHttpClient.newCall(request).execute().close()
        } catch (e: Exception) {
            Log.d("MYREPOSITORY", "Error @ send challenge " + e.message)
        }
    }
}
