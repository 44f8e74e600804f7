/*
 * The host implements this to receive every ad event. The manager forwards events from every
 * mediation, and it wraps load, display, failure and hide to track routing. Full-screen events
 * carry a DGAdInfo, while SDK start events carry the mediation's name.
 */
package com.melteno.googlead.common.listener

import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdType

/**
 * The host's listener: every ad event of every mediation.
 */
interface DGAdManagerListener {
    fun onSdkInitStart(mediation: String)
    fun onSdkInitComplete(mediation: String)
    fun onAdStartLoad(adType: DGAdType, mediation: String)
    fun onAdLoaded(adInfo: DGAdInfo)
    /**
     * The only event that reports failure with plain strings, because no DGAdInfo exists yet for
     * an ad that never loaded.
     */
    fun onAdLoadFailed(unitId: String, message: String)
    fun onAdDisplayed(adInfo: DGAdInfo)
    fun onAdDisplayFailed(adInfo: DGAdInfo)
    fun onAdHidden(adInfo: DGAdInfo)
    fun onAdClicked(adInfo: DGAdInfo)
    fun onRewardedVideoStarted(adInfo: DGAdInfo)
    fun onRewardedVideoCompleted(adInfo: DGAdInfo)
    fun onUserRewarded(adInfo: DGAdInfo, reward: DGAdReward)
}
