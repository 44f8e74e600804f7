/*
 * Maps a network name reported by a mediation to a DGAdPlatform. It does this by a
 * case-insensitive keyword search over an ordered table. Each platform has one or more lowercase
 * keywords, and any keyword contained anywhere in the name counts as a match.
 */
package com.melteno.googlead.common.utils

import com.melteno.googlead.common.model.DGAdPlatform

/**
 * The table is searched in order and the first hit wins. That is why GoogleAdManager's "ad
 * manager" comes before Admob's keywords. A name such as "Google Ad Manager" therefore maps to
 * GoogleAdManager, "AdMob Network" maps to Admob, and a null or unmatched name maps to Unknown. A
 * new keyword that is contained in another platform's names must be placed after that platform's
 * entry.
 */
object DGAdUtil {
    /** Keywords of the network names mediations report, per platform. */
    private val names = listOf(
        DGAdPlatform.GoogleAdManager to listOf("ad manager"),
        DGAdPlatform.Admob to listOf("admob", "adsense"),
        DGAdPlatform.Applovin to listOf("applovin"),
        DGAdPlatform.Amazon to listOf("amazon"),
        DGAdPlatform.Meta to listOf("facebook", "meta"),
        DGAdPlatform.UnityAds to listOf("unity"),
        DGAdPlatform.IronSource to listOf("ironsource"),
        DGAdPlatform.Vungle to listOf("vungle", "liftoff"),
        DGAdPlatform.Mintegral to listOf("mintegral"),
        DGAdPlatform.Pangle to listOf("pangle", "bytedance", "tiktok"),
        DGAdPlatform.Chartboost to listOf("chartboost"),
        DGAdPlatform.InMobi to listOf("inmobi"),
        DGAdPlatform.Fyber to listOf("fyber", "dt exchange"),
        DGAdPlatform.Bigo to listOf("bigo"),
        DGAdPlatform.Moloco to listOf("moloco"),
        DGAdPlatform.Verve to listOf("verve"),
        DGAdPlatform.Smaato to listOf("smaato"),
        DGAdPlatform.PubMatic to listOf("pubmatic"),
        DGAdPlatform.BidMachine to listOf("bidmachine"),
        DGAdPlatform.Yandex to listOf("yandex"),
        DGAdPlatform.MyTarget to listOf("mytarget", "vk"),
        DGAdPlatform.TaurusX to listOf("taurusx"),
        DGAdPlatform.ZMaticoo to listOf("zmaticoo"),
    )

    /** The platform a network name belongs to, Unknown when none matches. */
    @JvmStatic
    fun stringToPlatform(networkName: String?): DGAdPlatform =
        names.firstOrNull { (_, keys) -> keys.any { networkName.lowerContains(it) } }?.first ?: DGAdPlatform.Unknown
}
