/*
 * Formats milliseconds as minutes:seconds and drops the hours, so 3,665,000 gives "1:05".
 */
package com.bririza.kremala.util

object TimeFormatter {

    fun formatTime(time : Long) : String {
        val seconds = (time / 1000).toInt() % 60
        val minutes = (time / 60000 % 60).toInt()
        return if (seconds < 10) {
            minutes.toString() + ":0" + seconds.toString()
        } else minutes.toString() + ":" + seconds.toString()
    }
}
