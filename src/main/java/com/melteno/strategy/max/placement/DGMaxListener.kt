/*
 * Callbacks from a Max unit to its placement; those that pass a strategy let the placement tell
 * which of its units reported, as the banner does on a failed load.
 */
package com.melteno.strategy.max.placement

import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdInfo

/**
 * What a Max unit tells its placement.
 */
interface DGMaxListener {
    fun onAdLoaded(dgAdInfo: DGAdInfo, strategy: BaseStrategy<*>)
    fun onAdLoadFailed(strategy: BaseStrategy<*>)
    fun onAdDisplayFailed(strategy: BaseStrategy<*>)
    fun onAdDisplayed()
    fun onAdHidden(strategy: BaseStrategy<*>)
    fun onAdClicked()
}
