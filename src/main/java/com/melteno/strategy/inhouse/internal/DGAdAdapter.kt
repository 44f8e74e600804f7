package com.melteno.strategy.inhouse.internal

import com.melteno.googlead.common.model.DGAdInfo

/**
 * One loaded ad: the Google Mobile Ads object (InterstitialAd or RewardedAd) and the info it is reported with.
 */
class DGAdAdapter(val adInfo: DGAdInfo, val ad: Any)
