/*
 * Internal paid-impression hook; the manager turns its DGAdInfo into DGAdRevenueData.
 */
package com.melteno.googlead.common.listener

import com.melteno.googlead.common.model.DGAdInfo

fun interface DGAdRevenuePaidListener {
    fun onAdRevenuePaid(adInfo: DGAdInfo)
}
