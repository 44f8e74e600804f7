/*
 * Starts Google Mobile Ads and remembers whether the user agreed to GDPR, so that every request
 * built later carries the matching personalisation setting.
 */
package com.melteno.admobmediationcombine

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.melteno.googlead.common.fundation.json.Callback0
import com.melteno.googlead.common.utils.DGAdLog

/**
 * Starts Google Mobile Ads for the in-house placements and builds the requests they load with.
 */
object AdmobMediationHelper {

    private const val TAG = "AdmobMediationHelper"

    /**
     * False until init sets it, so requests built before init also ask for non-personalised ads.
     * createAdRequest reads it on every call, so a later init affects only later requests.
     */
    private var isAgreeGDPR = false

    /** Initialises Google Mobile Ads; [callback] runs on the main thread once it has finished. */
    fun init(activity: Activity, isAgreeGDPR: Boolean, callback: Callback0) {
        DGAdLog.d(TAG, "AdMob 初始化, isAgreeGDPR: $isAgreeGDPR")
        this.isAgreeGDPR = isAgreeGDPR
        // The lambda ignores the initialisation status, so callback runs however initialisation
        // ended.
        MobileAds.initialize(activity) { callback.onCallback() }
    }

    /** Without the user's GDPR consent, the request asks AdMob for non-personalised ads. */
    fun createAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        if (!isAgreeGDPR) {
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, Bundle().apply { putString("npa", "1") })
        }
        return builder.build()
    }
}
