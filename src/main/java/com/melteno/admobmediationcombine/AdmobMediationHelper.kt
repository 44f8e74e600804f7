package com.melteno.admobmediationcombine

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.melteno.googlead.common.fundation.json.Callback0
import com.melteno.googlead.common.utils.DGAdLog

/**
 * Starts Google Mobile Ads for the in-house placements and builds the requests they load with.
 */
object AdmobMediationHelper {

    private const val TAG = "AdmobMediationHelper"

    /** Initialises Google Mobile Ads; [callback] runs on the main thread once it has finished. */
    fun init(activity: Activity, isAgreeGDPR: Boolean, callback: Callback0) {
        DGAdLog.d(TAG, "AdMob 初始化, isAgreeGDPR: $isAgreeGDPR")
        MobileAds.initialize(activity) { callback.onCallback() }
    }

    fun createAdRequest(): AdRequest = AdRequest.Builder().build()
}
