package com.melteno.admobadapter

import com.applovin.mediation.MaxAd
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

    private fun networkAd(maxAd: MaxAd): Any? {
        var type: Class<*>? = maxAd.javaClass
        while (type != null) {
            try {
                return type.getDeclaredField("networkAd").apply { isAccessible = true }.get(maxAd)
            } catch (e: NoSuchFieldException) {
                type = type.superclass
            }
        }
        return null
    }
}
