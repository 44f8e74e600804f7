/*
 * The interstitial kind of DGAdPlacement. It loads units with InterstitialAd.load using
 * AdmobMediationHelper's request, and passes both load outcomes to the base class. It shows an ad
 * by attaching the base class's callbacks and calling show on the current activity.
 */
package com.melteno.strategy.inhouse.placement

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.melteno.admobmediationcombine.AdmobMediationHelper
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdType
import com.melteno.strategy.inhouse.listener.DGAdPlacementListener

class DGAdInterstitialPlacement(config: List<String>?, listener: DGAdPlacementListener) :
    DGAdPlacement(config, listener) {

    override val adtype = DGAdType.Interstitial

    /**
     * The DGRouter key posted once every interstitial unit has ended its first load.
     */
    override val routerKey = "max_fs_start_router"

    override fun requestAd(context: Context, unitId: String) {
        InterstitialAd.load(context, unitId, AdmobMediationHelper.createAdRequest(), object : InterstitialAdLoadCallback() {
            // Both outcomes carry the unitId back, so the base class can clear its in-flight entry
            // and know which unit to retry.
            override fun onAdLoaded(ad: InterstitialAd) = onLoaded(unitId, ad)

            override fun onAdFailedToLoad(error: LoadAdError) = onLoadFailed(unitId, error)
        })
    }

    override fun showAd(
        activity: Activity,
        ad: Any,
        adInfo: DGAdInfo,
        callback: FullScreenContentCallback,
        paidEventListener: OnPaidEventListener,
    ) {
        // Throws ClassCastException if the cached ad is not an InterstitialAd.
        val interstitialAd = ad as InterstitialAd
        // Both callbacks are attached before show, so the displayed and paid events of this show
        // are not missed.
        interstitialAd.fullScreenContentCallback = callback
        interstitialAd.onPaidEventListener = paidEventListener
        interstitialAd.show(activity)
    }
}
