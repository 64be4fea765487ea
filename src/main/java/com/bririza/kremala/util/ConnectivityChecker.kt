/*
 * Answers whether the device has an active network that is connected or connecting, asking
 * ConnectivityManager afresh on each read of isOnline. It holds only the application context.
 */
package com.bririza.kremala.util

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

/**
 * Calls the Connectivity Manager to check if connected to the Internet
 */
class ConnectivityChecker(ctx: Context) {

    private val context: Context = ctx.applicationContext
    private var connectivityManager: ConnectivityManager? = null
    private var connected: Boolean = false

    val isOnline: Boolean
        get() {
            try {
                connectivityManager = context
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager!!.activeNetworkInfo
                connected = networkInfo != null && networkInfo.isConnectedOrConnecting
                return connected
            } catch (e: Exception) {
                Log.d("connectivity", e.toString())
            }
            return connected
        }

}
