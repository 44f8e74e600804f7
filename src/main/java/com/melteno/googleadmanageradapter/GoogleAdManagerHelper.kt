/*
 * Reaches the Google Ad Manager object that an AppLovin MAX ad wraps. It finds the object by
 * reflection on a field named networkAd, then casts it to the wanted type.
 */
package com.melteno.googleadmanageradapter

import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * The Google Ad Manager ad object behind a MaxAd: getGamMAXAdapter reads the MaxAd's `networkAd`
 * field, the getters pick the asked type out of it (null otherwise).
 */
object GoogleAdManagerHelper {

    fun getGamMAXAdapter(maxAd: MaxAd): Any? {
        // Starts at the ad's own class and walks up the superclasses, because the field may be
        // declared on a parent; if no class declares it, the result is null.
        var type: Class<*>? = maxAd.javaClass
        while (type != null) {
            try {
                // Setting isAccessible lets a private field be read.
                return type.getDeclaredField("networkAd").apply { isAccessible = true }.get(maxAd)
            } catch (e: NoSuchFieldException) {
                type = type.superclass
            }
        }
        return null
    }

    /**
     * The safe cast `as?` gives null for a null adapter or a different ad type; the other getters
     * work the same way.
     */
    fun getInterstitialAd(adapter: Any?): InterstitialAd? = adapter as? InterstitialAd

    fun getRewardAd(adapter: Any?): RewardedAd? = adapter as? RewardedAd

    fun getBannerAdView(adapter: Any?): AdView? = adapter as? AdView

    fun getNativeAd(adapter: Any?): NativeAd? = adapter as? NativeAd
}
