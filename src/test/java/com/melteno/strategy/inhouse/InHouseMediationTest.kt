/*
 * Runs DGAdMediationManager with both an in-house section and a Max section on a Robolectric
 * activity. Every listener callback is recorded as a string, and the tests assert on the order and
 * count of those strings. The main looper is advanced by hand, so each idle call decides which
 * delayed loads and retries have run. Because the router, the ad cache and the privacy flags are
 * static, each test starts from a reset, and the one test that sets isAgreeGDPR restores it.
 */
package com.melteno.strategy.inhouse

import android.app.Activity
import android.os.Looper
import com.applovin.mediation.ads.MaxStandIn
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.GmaStandIn
import com.google.android.gms.ads.rewarded.RewardedAd
import com.melteno.admobmediationcombine.AdmobMediationHelper
import com.melteno.google_ad_manager.DGAdMediationManager
import com.melteno.googlead.common.listener.DGAdManagerListener
import com.melteno.googlead.common.model.DGAdContextData
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGPrivacySettings
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdSettings
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DGAdType.Banner
import com.melteno.googlead.common.model.DGAdType.Interstitial
import com.melteno.googlead.common.model.DGAdType.RewardedVideo
import com.melteno.googlead.common.model.DGRouter
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.strategy.inhouse.internal.DGAdCacheDataBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InHouseMediationTest {

    /**
     * Every callback lands here as a short string such as "start RewardedVideo InHouse"; count
     * compares whole strings.
     */
    private val events = ArrayList<String>()
    private val loaded = ArrayList<DGAdInfo>()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private val listener = object : DGAdManagerListener {
        override fun onSdkInitStart(mediation: String) { events += "initStart $mediation" }
        override fun onSdkInitComplete(mediation: String) { events += "initComplete $mediation" }
        override fun onAdStartLoad(adType: DGAdType, mediation: String) { events += "start $adType $mediation" }
        override fun onAdLoaded(adInfo: DGAdInfo) { loaded += adInfo; events += "loaded ${adInfo.adType} ${adInfo.adMedian}" }
        override fun onAdLoadFailed(unitId: String, message: String) { events += "failed $unitId" }
        override fun onAdDisplayed(adInfo: DGAdInfo) { events += "displayed ${adInfo.transactionId}" }
        override fun onAdDisplayFailed(adInfo: DGAdInfo) { events += "displayFailed ${adInfo.transactionId}" }
        override fun onAdHidden(adInfo: DGAdInfo) { events += "hidden ${adInfo.transactionId}" }
        override fun onAdClicked(adInfo: DGAdInfo) { events += "clicked ${adInfo.transactionId}" }
        override fun onRewardedVideoStarted(adInfo: DGAdInfo) { events += "rvStarted ${adInfo.transactionId}" }
        override fun onRewardedVideoCompleted(adInfo: DGAdInfo) { events += "rvCompleted ${adInfo.transactionId}" }
        override fun onUserRewarded(adInfo: DGAdInfo, reward: DGAdReward) { events += "rewarded ${adInfo.transactionId}" }
    }

    @Before
    fun reset() {
        // This undoes any failLoads from an earlier test.
        GmaStandIn.reset()
        MaxStandIn.reset()
        DataTransferStation.contextData = DGAdContextData()
        // Router values and observers live as long as the JVM: forget those of earlier tests.
        for (name in listOf("values", "observers")) {
            (DGRouter::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }
        // The cache is a singleton, so every adapter left by an earlier test is removed, type by
        // type.
        DGAdType.entries.forEach { type -> DGAdCacheDataBase.getInstance().get(type).forEach { DGAdCacheDataBase.getInstance().remove(it) } }
    }

    private fun init(inHouse: String = """{"placements": {"RewardedVideo": ["ih-rv"], "Interstitial": ["ih-fs"]}}""") {
        // The Max section configures no banner.
        val max = """{"rewardedVideoConfig": {"unitId": ["max-rv"]}, "interstitialConfig": {"unitId": ["max-fs"]}}"""
        DGAdMediationManager.init(activity, DGAdSettings(), """{"max": $max, "inHouse": $inHouse}""", listener)
    }

    /**
     * idleFor runs every main-looper task due within that many seconds; the default of 0 runs only
     * tasks already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun count(event: String) = events.count { it == event }

    /**
     * This takes the latest in-house load of a type, so it picks up reloads.
     */
    private fun inHouseAd(type: DGAdType) = loaded.last { it.adType == type && it.adMedian == DGAdMedian.InHouse }

    @Test
    fun initStartsInHouseAndEnablesCachingOnceGoogleMobileAdsIsReady() {
        init()
        // The start is reported at once, but no load begins before the looper runs.
        assertTrue(events.contains("initStart InHouse"))
        assertEquals(0, count("start RewardedVideo InHouse") + count("start Interstitial InHouse"))

        idle()
        // In-house loads begin only after its init completes.
        assertTrue(events.indexOf("initComplete InHouse") < events.indexOf("start RewardedVideo InHouse"))
        assertEquals(1, count("start RewardedVideo InHouse"))
        assertEquals(1, count("start Interstitial InHouse"))
        // Without the user's GDPR consent the placements ask for non-personalised ads; with it they don't.
        assertEquals("1", npa())
        DGPrivacySettings.isAgreeGDPR = true
        try {
            init()
            // After an init with consent, new requests carry no npa extra.
            assertEquals(null, npa())
        } finally {
            // isAgreeGDPR is static and would carry over into later tests.
            DGPrivacySettings.isAgreeGDPR = false
        }
    }

    private fun npa() = AdmobMediationHelper.createAdRequest().getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa")

    @Test
    fun placementsCacheEachLoadedAdAndRetryAFailedLoad() {
        // Only the in-house interstitial unit fails.
        GmaStandIn.failLoads("ih-fs")
        init()
        idle()

        val adapters = DGAdCacheDataBase.getInstance().get(RewardedVideo)
        assertEquals(1, adapters.size)
        val info = adapters[0].adInfo
        assertEquals(DGAdMedian.InHouse, info.adMedian)
        assertEquals("ih-rv", info.unitId)
        assertEquals(info.transactionId, inHouseAd(RewardedVideo).transactionId)
        assertTrue(DGAdCacheDataBase.getInstance().get(Interstitial).isEmpty())
        // There is exactly one failure so far, because the retry has not yet come due.
        assertEquals(listOf("failed ih-fs"), events.filter { it.startsWith("failed") })

        idle(10)
        // The retry fires within 10 s and only for the failed type; the cached rewarded ad is not
        // reloaded.
        assertEquals(2, count("start Interstitial InHouse"))
        assertEquals(1, count("start RewardedVideo InHouse"))

        // A second loaded ad gets a new transactionId.
        GmaStandIn.reset()
        // Loads now succeed, and the retry after the second failure also comes due within 10 s.
        idle(10)
        assertNotEquals(info.transactionId, inHouseAd(Interstitial).transactionId)
    }

    @Test
    fun showForwardsTheAdEventsAndLoadsTheNextAd() {
        val revenues = ArrayList<String>()
        DGAdMediationManager.addAdRevenueListener { revenues += "${it.mediation} ${it.adType} ${it.revenue}" }
        init()
        idle()
        val txn = inHouseAd(RewardedVideo).transactionId
        val ad = DGAdCacheDataBase.getInstance().get(RewardedVideo)[0].ad as RewardedAd

        DGAdMediationManager.show("token", null, RewardedVideo, txn)
        // The same transaction again finds the cache already emptied by the first show and fails,
        // as does a show with no transaction id.
        DGAdMediationManager.show("token", null, RewardedVideo, txn)
        DGAdMediationManager.show("token", null, RewardedVideo, null)
        // Failed shows report no transactionId.
        assertEquals(2, count("displayFailed null"))
        // The first show takes its ad out of the cache at once, before any callback runs.
        assertTrue(DGAdCacheDataBase.getInstance().get(RewardedVideo).isEmpty())

        idle()
        // Clicks come through the callback that showAd put on the ad.
        ad.fullScreenContentCallback!!.onAdClicked()
        val shown = events.filter { it.endsWith(" $txn") }
        assertEquals(listOf("displayed", "rvStarted", "rvCompleted", "rewarded", "hidden", "clicked"),
            shown.map { it.substringBefore(' ') })
        assertEquals(listOf("InHouse RewardedVideo 0.001"), revenues)
        // Showing starts the next load, and its ad gets a new transactionId.
        assertEquals(2, count("start RewardedVideo InHouse"))
        assertNotEquals(txn, inHouseAd(RewardedVideo).transactionId)

        val fsTxn = inHouseAd(Interstitial).transactionId
        DGAdMediationManager.show("token", null, Interstitial, fsTxn)
        idle()
        // An interstitial shows and hides with none of the reward events, and it is also reloaded
        // once.
        assertEquals(listOf("displayed", "hidden"), events.filter { it.endsWith(" $fsTxn") }.map { it.substringBefore(' ') })
        assertEquals(2, count("start Interstitial InHouse"))
    }

    @Test
    fun maxWaitsForTheFirstInHouseLoadRound() {
        // Every in-house load fails.
        GmaStandIn.failLoads(null)
        init()
        idle()
        val firstRoundEnd = events.indexOf("failed ih-rv")
        val maxStart = events.indexOf("start RewardedVideo Max")
        // For each type, Max starts only after that type's in-house load round has ended in
        // failure.
        assertTrue(firstRoundEnd in 0 until maxStart)
        assertTrue(events.indexOf("failed ih-fs") in 0 until events.indexOf("start Interstitial Max"))
    }

    @Test
    fun aTypeDisabledByConfigReleasesMaxAndOneDisabledByContextDataGetsNoPlacement() {
        DataTransferStation.contextData.isInterstitialDisabled = true
        // Interstitial is disabled through the context data, and rewarded video through the
        // in-house config.
        init("""{"placements": {"RewardedVideo": ["ih-rv"], "Interstitial": ["ih-fs"]}, "isDisableRewardVideo": true}""")
        idle()
        // Neither in-house type loads, yet Max still loads rewarded video.
        assertEquals(0, count("start RewardedVideo InHouse") + count("start Interstitial InHouse"))
        assertEquals(1, count("start RewardedVideo Max"))
    }

    @Test
    fun pauseAndResumeReachEveryPlacementAndDisableAdDestroysItsType() {
        GmaStandIn.failLoads(null)
        init()
        idle()
        DGAdMediationManager.pause()
        // 10 s covers the retry delay, so the unchanged counts show that paused placements do not
        // retry.
        idle(10)
        assertEquals(1, count("start RewardedVideo InHouse"))
        assertEquals(1, count("start Interstitial InHouse"))

        GmaStandIn.reset()
        DGAdMediationManager.resume()
        // Resuming retries at once, without waiting for the delay.
        idle()
        assertEquals(2, count("start RewardedVideo InHouse"))
        assertEquals(2, count("start Interstitial InHouse"))
        val txn = inHouseAd(Interstitial).transactionId

        DGAdMediationManager.disableAd(Interstitial)
        // Only the disabled type loses its cached ads.
        assertTrue(DGAdCacheDataBase.getInstance().get(Interstitial).isEmpty())
        assertEquals(1, DGAdCacheDataBase.getInstance().get(RewardedVideo).size)
        DGAdMediationManager.show("token", null, Interstitial, txn)
        // Showing the disabled type fails at once, before any idle.
        assertEquals(1, count("displayFailed null"))
    }

    @Test
    fun disablingTheBannerLeavesRewardedVideoOfBothMediationsLoadingAndShowing() {
        init()
        idle()
        // Neither mediation has banner units in this config.
        DGAdMediationManager.disableAd(Banner)
        val inHouseTxn = inHouseAd(RewardedVideo).transactionId
        val maxTxn = loaded.last { it.adType == RewardedVideo && it.adMedian == DGAdMedian.Max }.transactionId
        DGAdMediationManager.show("token", null, RewardedVideo, inHouseTxn)
        DGAdMediationManager.show("token", null, RewardedVideo, maxTxn)
        idle()
        assertTrue(events.containsAll(listOf("displayed $inHouseTxn", "displayed $maxTxn")))
        // Each mediation reloads rewarded video after its show.
        assertEquals(2, count("start RewardedVideo InHouse"))
        assertEquals(2, count("start RewardedVideo Max"))
    }
}
