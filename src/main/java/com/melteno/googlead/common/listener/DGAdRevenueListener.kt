/*
 * Receives each paid impression as a DGAdRevenueData.
 */
package com.melteno.googlead.common.listener

import com.melteno.googlead.common.model.DGAdRevenueData

fun interface DGAdRevenueListener {
    fun revenuePaid(impressionData: DGAdRevenueData)
}
