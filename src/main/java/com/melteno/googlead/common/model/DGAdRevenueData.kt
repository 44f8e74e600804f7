/*
 * A flattened, null-free snapshot of a DGAdInfo, built when the revenue event is delivered.
 */
package com.melteno.googlead.common.model

/**
 * One paid impression, as revenue listeners (e.g. attribution) receive it.
 */
class DGAdRevenueData(adInfo: DGAdInfo) {
    val mediation: String = adInfo.adMedian?.name ?: ""
    val networkName: String = adInfo.networkName ?: ""
    val adUnitId: String = adInfo.unitId ?: ""
    val adType: String = adInfo.adType?.name ?: ""
    val placement: String = adInfo.placement ?: ""
    val revenue: Double = adInfo.revenue
    /**
     * Absent strings become "", except that the currency falls back to "USD".
     */
    val currency: String = adInfo.currency ?: "USD"
    val precision: String = adInfo.precision ?: ""
}
