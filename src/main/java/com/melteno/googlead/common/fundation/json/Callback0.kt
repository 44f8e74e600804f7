/*
 * A callback with no arguments, usable as a Kotlin or Java lambda.
 */
package com.melteno.googlead.common.fundation.json

fun interface Callback0 {
    fun onCallback()
}
