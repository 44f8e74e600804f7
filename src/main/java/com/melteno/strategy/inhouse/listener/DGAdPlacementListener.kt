/*
 * Events that a DGAdPlacement reports upward. Each call carries the placement, so one listener can
 * serve several placements. Load, display, click and hide events pass the ad's DGAdInfo. The
 * load-failure call gets a DGAdInfo holding only the unit, mediation, type and token.
 */
package com.melteno.strategy.inhouse.listener

import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdType
import com.melteno.strategy.inhouse.placement.DGAdPlacement

interface DGAdPlacementListener {
    /**
     * DGAdPlacement passes the literal "InHouse" as the mediation name.
     */
    fun onAdStartLoad(dgAdType: DGAdType, dgAdMedian: String)
    /**
     * Called from the paid event once ecpm, revenue, currency and precision are filled in.
     */
    fun onPlacementRevenuePaid(placement: DGAdPlacement, adInfo: DGAdInfo)
    fun onPlacementLoaded(placement: DGAdPlacement, adInfo: DGAdInfo)
    fun onPlacementLoadFailed(placement: DGAdPlacement, adInfo: DGAdInfo)
    fun onPlacementClicked(placement: DGAdPlacement, adInfo: DGAdInfo)
    fun onPlacementDisplayed(placement: DGAdPlacement, adInfo: DGAdInfo)
    fun onPlacementHidden(placement: DGAdPlacement, adInfo: DGAdInfo)
    fun onPlacementDisplayFailed(placement: DGAdPlacement, adInfo: DGAdInfo)
    fun onPlacementDidFailToRefresh(placement: DGAdPlacement, platformId: String)
    fun onPlacementRefreshed(placement: DGAdPlacement, platformId: String)
    fun onRewardedVideoStarted(placement: DGAdPlacement, adInfo: DGAdInfo)
    fun onRewardedVideoPlayCompleted(placement: DGAdPlacement, adInfo: DGAdInfo)
    fun onUserRewarded(placement: DGAdPlacement, adInfo: DGAdInfo, reward: DGAdReward)
}
