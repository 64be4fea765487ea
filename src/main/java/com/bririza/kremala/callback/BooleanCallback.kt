/*
 * Single-method interface delivering one true-or-false outcome to its implementer.
 */
package com.bririza.kremala.callback

interface BooleanCallback {
    fun onResult(result: Boolean)
}
