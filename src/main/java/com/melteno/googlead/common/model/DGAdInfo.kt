/*
 * Carries one ad's identity, source and revenue between the mediations, the listeners and the
 * host.
 */
package com.melteno.googlead.common.model

/**
 * One ad as the host sees it. ecpm is per thousand impressions, revenue is this impression's.
 */
class DGAdInfo {
    var transactionId: String? = null
    var unitId: String? = null
    var platform: DGAdPlatform? = null
    var adMedian: DGAdMedian? = null
    var adType: DGAdType? = null
    /**
     * Stays 0.0 until a paid event fills it in; for example, DGAdPlacement sets it from AdValue.
     */
    var ecpm: Double = 0.0
    var revenue: Double = 0.0
    var currency: String? = null
    var precision: String? = null
    var revenueSource: String? = null
    var networkName: String? = null
    var networkPlacement: String? = null
    var placement: String? = null
    var token: String? = null
    /**
     * Milliseconds since the epoch; DGAdPlacement sets it when the ad finishes loading.
     */
    var cacheTime: Long = 0L
    var adGrade: Int = 0
    var testName: String? = null

    /**
     * Leaves out the currency, precision, placement, token and cacheTime fields.
     */
    override fun toString(): String =
        "DGAdInfo(transactionId=$transactionId, unitId=$unitId, platform=$platform, adMedian=$adMedian, " +
            "adType=$adType, ecpm=$ecpm, revenue=$revenue, networkName=$networkName, testName=$testName)"
}
