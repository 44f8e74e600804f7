/*
 * Receives the DGAdInfo of an ad that belongs to an AB test.
 */
package com.melteno.googlead.common.listener

import com.melteno.googlead.common.model.DGAdInfo

fun interface DGAdABTestListener {
    fun onABTestCallback(adInfo: DGAdInfo)
}
