/*
 * Reads the object stored in a MaxAd's networkAd field through GoogleAdManagerHelper and casts it
 * to the AdMob type asked for. Each getter uses a safe cast, so a null field, or an object of a
 * different type, gives null instead of an exception.
 */
package com.melteno.admobadapter

import com.applovin.mediation.MaxAd
import com.melteno.googleadmanageradapter.GoogleAdManagerHelper
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * The AdMob ad object a MaxAd was served with, read from the MaxAd's `networkAd` field; null when
 * the ad has none of the asked type.
 */
object AdmobHelper {

    fun getInterstitialAd(maxAd: MaxAd): InterstitialAd? = networkAd(maxAd) as? InterstitialAd

    fun getRewardedAd(maxAd: MaxAd): RewardedAd? = networkAd(maxAd) as? RewardedAd

    fun getBannerAdView(maxAd: MaxAd): AdView? = networkAd(maxAd) as? AdView

    fun getNativeAd(maxAd: MaxAd): NativeAd? = networkAd(maxAd) as? NativeAd

    // The same `networkAd` field the Ad Manager helper reads.
    private fun networkAd(maxAd: MaxAd): Any? = GoogleAdManagerHelper.getGamMAXAdapter(maxAd)
}
