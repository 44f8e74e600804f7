/*
 * Extends the unit callbacks with the three rewarded-video playback events.
 */
package com.melteno.strategy.max.placement

interface DGMaxRewardListener : DGMaxListener {
    fun onRewardedVideoStarted()
    fun onRewardedVideoCompleted()
    fun onUserRewarded()
}
