/*
 * Loads Google Mobile Ads rewarded ads for the in-house mediation and shows them. requestAd passes
 * each load result, tagged with its unit id, to the base placement through onLoaded or
 * onLoadFailed. showAd later receives that same loaded object, wires the caller's callbacks onto
 * it and reports completion and the reward to the placement listener.
 */
package com.melteno.strategy.inhouse.placement

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.melteno.admobmediationcombine.AdmobMediationHelper
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdType
import com.melteno.strategy.inhouse.listener.DGAdPlacementListener

class DGAdRewardedVideoPlacement(config: List<String>?, listener: DGAdPlacementListener) :
    DGAdPlacement(config, listener) {

    override val adtype = DGAdType.RewardedVideo

    override val routerKey = "max_rv_start_router"

    override fun requestAd(context: Context, unitId: String) {
        RewardedAd.load(context, unitId, AdmobMediationHelper.createAdRequest(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) = onLoaded(unitId, ad)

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
        // The cast holds only for the object this placement handed to onLoaded; an ad of any other
        // type throws ClassCastException here.
        val rewardedAd = ad as RewardedAd
        // Both listeners are set before show, so display, click and paid events from this showing
        // reach them.
        rewardedAd.fullScreenContentCallback = callback
        rewardedAd.onPaidEventListener = paidEventListener
        // When the user earns the reward, completion is reported before the reward, and the
        // listener sees them in that order.
        rewardedAd.show(activity) { rewardItem ->
            listener.onRewardedVideoPlayCompleted(this, adInfo)
            listener.onUserRewarded(this, adInfo, DGAdReward(rewardItem.type, rewardItem.amount))
        }
    }

    override fun onDisplayed(adInfo: DGAdInfo) {
        listener.onRewardedVideoStarted(this, adInfo)
    }
}
