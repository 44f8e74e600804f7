/*
 * Takes an exception passed to it; a single-method lambda interface.
 */
package com.melteno.googlead.common.listener

fun interface DGAdExceptionHandler {
    fun onAdException(e: Exception)
}
