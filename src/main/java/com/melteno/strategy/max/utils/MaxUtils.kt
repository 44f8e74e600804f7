/*
 * Holds the running Max config and turns Max ad objects into DGAdInfo reports. createAdInfo fills
 * the identity fields from the MaxAd and then picks one revenue source. createABTestAdInfo fills
 * only identity fields, since no MaxAd is at hand.
 */
package com.melteno.strategy.max.utils

import com.applovin.mediation.MaxAd
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.utils.DGAdUtil
import com.melteno.strategy.max.parse.MaxConfigParse

object MaxUtils {

    /** The parsed config of the running Max mediation. */
    var maxConfigParse: MaxConfigParse? = null

    /**
     * The DGAdInfo of a Max ad. A paid value from the network ([revenueValue], per thousand like
     * ecpm) wins over Max's own revenue estimate; without one, the source is Max.
     */
    fun createAdInfo(
        maxAd: MaxAd,
        token: String,
        adType: DGAdType,
        transId: String,
        revenueValue: Double,
        revenueCurrency: String,
        revenueSource: String,
        cacheTime: Long,
    ): DGAdInfo {
        val info = DGAdInfo()
        info.transactionId = transId
        info.token = token
        info.adType = adType
        info.adMedian = DGAdMedian.Max
        info.unitId = maxAd.adUnitId
        info.networkName = maxAd.networkName
        info.networkPlacement = maxAd.networkPlacement
        info.placement = maxAd.placement
        info.platform = DGAdUtil.stringToPlatform(maxAd.networkName)
        // testName stays null when the ad carries no waterfall.
        info.testName = maxAd.waterfall?.testName
        info.cacheTime = cacheTime
        // A value of 0 or below counts as no paid value, so Max's estimate is used instead.
        if (revenueValue > 0) {
            info.ecpm = revenueValue
            // revenueValue is per thousand: 2.5 gives an ecpm of 2.5 and a revenue of 0.0025 in
            // revenueCurrency.
            info.revenue = revenueValue / 1000.0
            info.currency = revenueCurrency
            info.revenueSource = revenueSource
            info.precision = "exact"
        } else {
            // Max reports revenue per impression, so 0.0012 gives an ecpm of 1.2, and the currency
            // is always USD.
            info.ecpm = maxAd.revenue * 1000
            info.revenue = maxAd.revenue
            info.currency = "USD"
            info.revenueSource = "Max"
            info.precision = maxAd.revenuePrecision
        }
        return info
    }

    /** The AB-test report of a failed load: which test the unit's waterfall belongs to. */
    fun createABTestAdInfo(token: String, testName: String, unitId: String, adType: DGAdType): DGAdInfo {
        val info = DGAdInfo()
        info.token = token
        info.testName = testName
        info.unitId = unitId
        info.adType = adType
        info.adMedian = DGAdMedian.Max
        // transactionId and the revenue fields keep DGAdInfo's defaults.
        return info
    }
}
