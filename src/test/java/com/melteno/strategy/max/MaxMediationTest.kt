/*
 * Robolectric tests that drive DGAdMediationManager with a JSON config made of a "max" section and
 * a "global" section, and check the callbacks it makes. A shared listener records those callbacks
 * in order as short strings. Each test calls init, which passes the config and then runs the main
 * looper. After that, delays the manager schedules only run when idle is given a number of
 * milliseconds. The manager, MaxStandIn and GmaStandIn keep state across tests, so reset clears
 * them and the manager's mediation list before every test. Many assertions check the exact event
 * order and timing to the millisecond, such as a load firing at 3000 ms but not at 2999.
 */
package com.melteno.strategy.max

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxStandIn
import com.google.android.gms.ads.GmaStandIn
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.inmobi.sdk.InMobiSdk
import com.inmobi.unifiedId.InMobiUnifiedIdService
import com.melteno.amazonadapter.AmazonHelper
import com.melteno.google_ad_manager.DGAdMediationManager
import com.melteno.googlead.common.listener.DGAdManagerListener
import com.melteno.googlead.common.model.DGAdContextData
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdRevenueData
import com.melteno.googlead.common.model.DGAdSettings
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DGAdType.Banner
import com.melteno.googlead.common.model.DGAdType.Interstitial
import com.melteno.googlead.common.model.DGAdType.RewardedVideo
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.strategy.max.view.DGAdBannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Timer
import kotlin.concurrent.thread
import kotlin.concurrent.timerTask

@RunWith(RobolectricTestRunner::class)
class MaxMediationTest {

    /**
     * Every listener callback appends one line here in call order; tests compare it whole, after
     * clear(), or past drop(n).
     */
    private val events = ArrayList<String>()
    /**
     * Ads from onAdLoaded in load order; tests take a transactionId from here to show one
     * particular ad.
     */
    private val loaded = ArrayList<DGAdInfo>()
    /**
     * One successful show should add exactly one entry here.
     */
    private val displayed = ArrayList<DGAdInfo>()
    /**
     * Filled only by the revenue listeners that some tests add through addAdRevenueListener.
     */
    private val revenues = ArrayList<DGAdRevenueData>()
    /**
     * A real activity set up by Robolectric, so the manager has a content view under
     * android.R.id.content to attach its ad layer to.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Most callbacks record "<kind> <unitId>"; init and start callbacks record the mediation name,
     * a failed load keeps only its unit and drops the message, and a reward also records its
     * amount.
     */
    private val listener = object : DGAdManagerListener {
        override fun onSdkInitStart(mediation: String) { events += "initStart $mediation" }
        override fun onSdkInitComplete(mediation: String) { events += "initComplete $mediation" }
        override fun onAdStartLoad(adType: DGAdType, mediation: String) { events += "start $adType $mediation" }
        override fun onAdLoaded(adInfo: DGAdInfo) { loaded += adInfo; events += "loaded ${adInfo.unitId}" }
        override fun onAdLoadFailed(unitId: String, message: String) { events += "failed $unitId" }
        override fun onAdDisplayed(adInfo: DGAdInfo) { displayed += adInfo; events += "displayed ${adInfo.unitId}" }
        override fun onAdDisplayFailed(adInfo: DGAdInfo) { events += "displayFailed ${adInfo.unitId}" }
        override fun onAdHidden(adInfo: DGAdInfo) { events += "hidden ${adInfo.unitId}" }
        override fun onAdClicked(adInfo: DGAdInfo) { events += "clicked ${adInfo.unitId}" }
        override fun onRewardedVideoStarted(adInfo: DGAdInfo) { events += "rvStarted ${adInfo.unitId}" }
        override fun onRewardedVideoCompleted(adInfo: DGAdInfo) { events += "rvCompleted ${adInfo.unitId}" }
        override fun onUserRewarded(adInfo: DGAdInfo, reward: DGAdReward) { events += "rewarded ${adInfo.unitId} ${reward.amount}" }
    }

    @Before
    fun reset() {
        MaxStandIn.reset()
        GmaStandIn.reset()
        // The shared context data is replaced so values set by an earlier test cannot reach this
        // one.
        DataTransferStation.contextData = DGAdContextData()
        // The manager is a process-wide object: drop the mediations earlier tests started.
        (DGAdMediationManager::class.java.getDeclaredField("mediations").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    }

    /**
     * Inserts both fragments as raw text into {"max": …, "global": …}, so callers must pass valid
     * JSON. It then runs the main looper, so work posted at zero delay is done before the caller
     * asserts.
     */
    private fun init(max: String, global: String = "{}", settings: DGAdSettings = DGAdSettings("sdk-key")) {
        DGAdMediationManager.init(activity, settings, """{"max": $max, "global": $global}""", listener)
        idle()
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task due by then; with 0 it
     * runs only what is already due. Tests split waits, for example 2999 then 1, to show that a
     * task fires exactly at its delay.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Always shows with token "tok" and a null second argument; transactionId picks which loaded
     * ad plays.
     */
    private fun show(type: DGAdType, transactionId: String?) = DGAdMediationManager.show("tok", null, type, transactionId)

    /**
     * The !! makes a test fail with a NullPointerException if the manager never added its tagged
     * layer.
     */
    private fun adLayer(): ViewGroup = activity.findViewById<ViewGroup>(android.R.id.content)!!.findViewWithTag("dg_ad_parent_layout")!!

    @Test
    fun initStartsMaxAndLoadsEachUnitAfterItsStartDelay() {
        // The interstitial has no start delay, so it loads during init; the rewarded video's
        // requestStartDelay of 3 is read as seconds.
        init("""{"interstitialConfig": {"unitId": ["fs1"]}, "rewardedVideoConfig": {"unitId": ["rv1"], "requestStartDelay": [3]}}""")
        assertEquals(listOf("initStart Max", "initComplete Max", "start Interstitial Max", "loaded fs1"), events)
        // At 2999 ms the rewarded load has not started and there are still four events; one more
        // millisecond reaches 3000 ms.
        idle(2999)
        assertEquals(4, events.size)
        idle(1)
        assertEquals(listOf("start RewardedVideo Max", "loaded rv1"), events.drop(4))
        // Destructuring follows load order, so fs is the interstitial and rv the rewarded video.
        val (fs, rv) = loaded
        assertEquals(listOf(Interstitial, RewardedVideo), listOf(fs.adType, rv.adType))
        assertEquals(DGAdMedian.Max, rv.adMedian)
        assertEquals(DGAdPlatform.Applovin, rv.platform)
        assertEquals(1.0, rv.ecpm, 1e-9)
        // Each load gets its own non-empty transactionId, which show later uses to choose the ad.
        assertTrue(rv.transactionId!!.isNotEmpty())
        assertNotEquals(fs.transactionId, rv.transactionId)
    }

    @Test
    fun theCloseMaxChannelSwitchStartsNothing() {
        // isCloseMaxChannel in the global section keeps MAX from starting at all: not even
        // initStart is reported, and a minute of idling starts no load.
        init("""{"interstitialConfig": {"unitId": ["fs1"]}}""", global = """{"isCloseMaxChannel": true}""")
        idle(60_000)
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun maxInitStartsTheChannelsAndAmazonBidsRideOnMaxLoads() {
        // Clears AmazonHelper's private isSuccessInit flag through reflection, so Amazon counts as
        // not initialised even if an earlier test in this process set it.
        AmazonHelper::class.java.getDeclaredField("isSuccessInit").apply { isAccessible = true }.setBoolean(null, false)
        InMobiSdk.init(activity, "account")
        // InMobi is initialised and its unified-id data reset, so the check at the end sees only
        // what this test's init pushes.
        InMobiUnifiedIdService.reset()
        init("""{"rewardedVideoConfig": {"unitId": ["rv1"], "amazonUnitId": ["amz-rv"]}}""")
        // Without amazonAppId Amazon is not initialised: its bid fails and MAX loads anyway.
        assertEquals("no init", (MaxStandIn.getLocalExtraParameters("rv1")["amazon_ad_error"] as AdError).message)
        assertTrue(events.contains("loaded rv1"))

        // A second init in the same test, now with amazonAppId: Amazon registers that key, the bid
        // succeeds, and MAX gets the DTBAdResponse as a local extra instead of an error.
        init("""{"amazonAppId": "amazon-app", "rewardedVideoConfig": {"unitId": ["rv2"], "amazonUnitId": ["amz-rv"]}}""")
        assertEquals("amazon-app", AdRegistration.getAppKey())
        assertTrue(MaxStandIn.getLocalExtraParameters("rv2")["amazon_ad_response"] is DTBAdResponse)
        assertTrue(events.contains("loaded rv2"))

        // InMobi gets the advertising id, read off the main thread, 3 s later.
        for (i in 0 until 200) {
            // Polls up to 200 times. The sleep gives the background read time to finish, and
            // idle(3000) runs the delayed push once it is posted. The loop stops as soon as data
            // appears, and the assertion below fails on null if it never does.
            if (InMobiUnifiedIdService.getPushedData() != null) break
            Thread.sleep(10)
            idle(3000)
        }
        // The pushed extras carry the advertising id under the key appSpecificUniqueId.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).id, InMobiUnifiedIdService.getPushedData()!!.extras["appSpecificUniqueId"])
    }

    @Test
    fun showPlaysTheInterstitialOfItsTransactionIdAndLoadsTheNext() {
        // Added before init so the listener is in place for the first paid event.
        DGAdMediationManager.addAdRevenueListener { revenues += it }
        // isParallel loads both units during init, so both are ready to show.
        init("""{"interstitialConfig": {"unitId": ["fs1", "fs2"], "isParallel": true}}""")
        // fs2 is chosen to show that the transaction id, not unit order, decides which ad plays.
        val second = loaded.single { it.unitId == "fs2" }
        events.clear()
        show(Interstitial, second.transactionId)
        idle()
        // The reload of the shown unit starts before the hidden callback and gets a new
        // transactionId.
        assertEquals(listOf("displayed fs2", "start Interstitial Max", "hidden fs2", "loaded fs2"), events)
        assertEquals(second.transactionId, displayed.single().transactionId)
        // The token passed to show is set on the displayed ad info.
        assertEquals("tok", displayed.single().token)
        assertNotEquals(second.transactionId, loaded.last().transactionId)
        // The revenue event is reported 500 ms after MAX's.
        assertTrue(revenues.isEmpty())
        idle(500)
        val paid = revenues.single()
        assertEquals(listOf("Max", "AppLovin", "fs2", "Interstitial"), listOf(paid.mediation, paid.networkName, paid.adUnitId, paid.adType))
        assertEquals(0.001, paid.revenue, 1e-9)

        events.clear()
        // The shown ad is used up, so its id fails again, as do null and an unknown id; each
        // failure reports ad info with a null unitId because no ad matched.
        show(Interstitial, second.transactionId)
        show(Interstitial, null)
        show(Interstitial, "unknown")
        idle()
        assertEquals(listOf("displayFailed null", "displayFailed null", "displayFailed null"), events)
    }

    @Test
    fun showPlaysTheRewardedVideoAndRewardsTheUser() {
        init("""{"rewardedVideoConfig": {"unitId": ["rv1"]}}""")
        events.clear()
        show(RewardedVideo, loaded.single().transactionId)
        idle()
        // Rewarded callbacks come right after display: started, completed, rewarded with amount 0,
        // and then the reload starts before hidden.
        assertEquals(
            listOf("displayed rv1", "rvStarted rv1", "rvCompleted rv1", "rewarded rv1 0", "start RewardedVideo Max", "hidden rv1", "loaded rv1"),
            events,
        )
    }

    @Test
    fun aBannerAskedForBeforeInitShowsOnceMaxIsReadyAndFollowsHideAndPosition() {
        // A banner requested before init is kept. Right after init the layer already holds a
        // visible DGAdBannerView, before any banner has loaded.
        show(Banner, null)
        init("""{"bannerConfig": {"unitId": ["bn1"], "requestStartDelay": [2]}}""")
        val bannerView = adLayer().getChildAt(0) as DGAdBannerView
        assertEquals(View.VISIBLE, bannerView.visibility)
        // requestStartDelay 2 puts the banner load at 2000 ms, and the loaded MaxAdView is placed
        // inside the banner view.
        idle(1999)
        assertFalse(events.contains("loaded bn1"))
        idle(1)
        assertTrue(events.contains("loaded bn1"))
        assertTrue(bannerView.getChildAt(0) is MaxAdView)

        // true moves the banner to the top, read back from the gravity in its FrameLayout params.
        DGAdMediationManager.setBannerPosition(true)
        assertEquals(Gravity.TOP, (bannerView.layoutParams as FrameLayout.LayoutParams).gravity)
        // Hiding only sets the view to GONE; showing again makes the same view visible without
        // building a new one.
        DGAdMediationManager.hideBanner()
        assertEquals(View.GONE, bannerView.visibility)
        show(Banner, null)
        assertEquals(View.VISIBLE, bannerView.visibility)
    }

    @Test
    fun aBannerUnitThatFailsGivesWayToTheNextAfterRequestInterval() {
        // Only bn1's loads fail; bn2 loads normally.
        MaxStandIn.failLoads("bn1")
        // requestInterval [[4]] waits 4 s after bn1 fails before bn2 is tried.
        init("""{"bannerConfig": {"unitId": ["bn1", "bn2"], "requestInterval": [[4]]}}""")
        show(Banner, null)
        idle()
        idle(3999)
        // Filtering on the unit suffix leaves out init and start events.
        assertEquals(listOf("failed bn1"), events.filter { it.endsWith(" bn1") || it.endsWith(" bn2") })
        idle(1)
        assertEquals(listOf("failed bn1", "loaded bn2"), events.filter { it.endsWith(" bn1") || it.endsWith(" bn2") })
        // Each unit has its own child in the ad layer: the failed unit's view is GONE and bn2's is
        // VISIBLE.
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { adLayer().getChildAt(it).visibility })
    }

    @Test
    fun failedLoadsRetrySeriallyAcrossUnitsThenByRequestInterval() {
        // null makes every unit's load fail.
        MaxStandIn.failLoads(null)
        init("""{"interstitialConfig": {"unitId": ["fs1", "fs2"], "requestInsideInterval": [3], "requestInterval": [[7, 20]]}}""")
        val failures = { events.filter { it.startsWith("failed") } }
        // Seconds after init at which each unit fails again: the next unit 3 s after a failure inside a
        // round, a new round after 7 s, then 20 s.
        assertEquals(listOf("failed fs1"), failures())
        // now holds the seconds already idled. Each step idles to 1 ms before the expected time,
        // checks that no new failure appeared, then idles the last millisecond and expects exactly
        // one. For example, going from 3 s to 10 s idles 6999 ms and then 1 ms.
        var now = 0L
        for ((at, unit) in listOf(3L to "fs2", 10L to "fs1", 13L to "fs2", 33L to "fs1")) {
            val count = failures().size
            idle((at - now) * 1000 - 1)
            assertEquals(count, failures().size)
            idle(1)
            assertEquals(listOf("failed $unit"), failures().drop(count))
            now = at
        }
    }

    @Test
    fun aSerialSectionWithoutRequestInsideIntervalTriesTheNextUnitAtOnce() {
        MaxStandIn.failLoads(null)
        init("""{"rewardedVideoConfig": {"unitId": ["rv1", "rv2"]}}""")
        // Without requestInsideInterval both units fail inside init, with no delay between them.
        assertEquals(listOf("failed rv1", "failed rv2"), events.filter { it.startsWith("failed") })
    }

    @Test
    fun parallelUnitsEachRetryOnTheirOwnInterval() {
        MaxStandIn.failLoads(null)
        // Each parallel unit takes the requestInterval entry at its own index: [2] for p1 and [5]
        // for p2.
        init("""{"rewardedVideoConfig": {"unitId": ["p1", "p2"], "isParallel": true, "requestInterval": [[2], [5]]}}""")
        idle(10_000)
        // p1 fails at 0, 2, 4, 6, 8, 10 s; p2 at 0, 5, 10 s.
        assertEquals(6, events.count { it == "failed p1" })
        assertEquals(3, events.count { it == "failed p2" })
    }

    @Test
    fun pauseAndResumeStopAndRestartTheBannerRefreshAndDisableAdStopsAType() {
        init("""{"bannerConfig": {"unitId": ["bn1"]}, "interstitialConfig": {"unitId": ["fs1"]}}""")
        show(Banner, null)
        idle()
        val bannerLoads = { events.count { it == "loaded bn1" } }
        assertEquals(1, bannerLoads())
        // A shown banner reloads after 30 s of idling here.
        idle(30_000)
        assertEquals(2, bannerLoads())
        // While paused, a full minute passes with no reload; after resume the next reload comes 30
        // s later.
        DGAdMediationManager.pause()
        idle(60_000)
        assertEquals(2, bannerLoads())
        DGAdMediationManager.resume()
        idle(30_000)
        assertEquals(3, bannerLoads())

        // disableAd removes the banner views from the layer and stops further banner loads.
        DGAdMediationManager.disableAd(Banner)
        assertEquals(0, adLayer().childCount)
        show(Banner, null) // stays off
        idle(60_000)
        assertEquals(3, bannerLoads())

        // A disabled interstitial can still show what it holds, but loads no more.
        DGAdMediationManager.disableAd(Interstitial)
        events.clear()
        show(Interstitial, loaded.single { it.unitId == "fs1" }.transactionId)
        idle(60_000)
        // No start event after hidden shows that no reload began.
        assertEquals(listOf("displayed fs1", "hidden fs1"), events)
    }

    @Test
    fun anAdmobAdWithoutAPaidValueIsPricedFromAdmobPlatformPrices() {
        DGAdMediationManager.addAdRevenueListener { revenues += it }
        // GMA paid events are off and MAX reports the ad as coming from Google AdMob with a zero
        // value, so its price has to come from the admobPlatformPrices entry keyed by admob-plc.
        GmaStandIn.setPaidEvents(false)
        MaxStandIn.setNetwork("Google AdMob", "admob-plc", 0.0)
        init("""{"interstitialConfig": {"unitId": ["fs1"], "admobPlatformPrices": {"admob-plc": 2.5}}}""")
        val ad = loaded.single()
        assertEquals(DGAdPlatform.Admob, ad.platform)
        assertEquals(2.5, ad.ecpm, 1e-9)
        show(Interstitial, ad.transactionId)
        idle(500)
        // An ecpm of 2.5 per thousand impressions gives 0.0025 for this single show, reported 500
        // ms after it.
        assertEquals(0.0025, revenues.single().revenue, 1e-9)
    }

    @Test
    fun theDebuggerSwitchCollectsLoadsAndShowsForTheReport() {
        val config = """{"interstitialConfig": {"unitId": ["fs1"]}}"""
        // The finally block cancels the private static timer that the debugger switch starts, so
        // it cannot keep running into later tests.
        try {
            // isDebuggerEnabled makes init show a toast and start DebugDataStatistic's collection.
            init(config, settings = DGAdSettings("sdk-key", isDebuggerEnabled = true))
            assertEquals("数据统计已开启", ShadowToast.getTextOfLatestToast())
            show(Interstitial, loaded.single().transactionId)
            idle()
            // dealData builds the report and logs it under the tag Debug. The report includes the
            // raw max config text, the platform and ecpm of the load, and the shown unit.
            DebugDataStatistic.dealData()
            val report = ShadowLog.getLogsForTag("Debug").map { it.msg }.single { it.startsWith("广告配置") }
            assertTrue(report.contains("\"max\": $config"))
            assertTrue(report.contains("渠道: Applovin\n\n价格(ecpm): 1.0"))
            assertTrue(report.contains("0 展示id: fs1"))
        } finally {
            (DebugDataStatistic::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(null) as Timer?)?.cancel()
        }
    }

    @Test
    fun theMaxBannerShownAgainAfterDisableAdLoadsAFreshView() {
        init("""{"bannerConfig": {"unitId": ["bn1"]}}""")
        // Takes the single MaxHelper from the manager's private list and calls show and disableAd
        // on it directly rather than through the manager.
        val max = (DGAdMediationManager::class.java.getDeclaredField("mediations").apply { isAccessible = true }.get(null) as List<*>).single() as MaxHelper
        max.show("tok", null, Banner, null)
        idle()
        max.disableAd(Banner)
        max.show("tok", null, Banner, null)
        idle()
        // Two loads show that the second show made a fresh request after disableAd, and the first
        // banner view in the layer holds a MaxAdView again.
        assertEquals(2, events.count { it == "loaded bn1" })
        assertTrue((adLayer().getChildAt(0) as DGAdBannerView).getChildAt(0) is MaxAdView)
    }

    @Test
    fun theReportIsBuiltWhileAnotherThreadRecordsShowsAndAStartAgainStopsTheOldTimer() {
        val timerField = DebugDataStatistic::class.java.getDeclaredField("timer").apply { isAccessible = true }
        try {
            init("{}", settings = DGAdSettings("sdk-key", isDebuggerEnabled = true))
            // A background thread records 500 shows about 1 ms apart while this thread builds
            // reports in a loop, so both touch the statistics at the same time; an exception
            // thrown by dealData would end the test.
            val recorder = thread {
                repeat(500) {
                    DebugDataStatistic.addShow(DGAdInfo().apply { adType = Interstitial })
                    Thread.sleep(1)
                }
            }
            while (recorder.isAlive) {
                DebugDataStatistic.dealData()
                // Clearing the log each round keeps it from growing across hundreds of reports.
                ShadowLog.clear()
            }
            val first = timerField.get(null) as Timer
            // A second enabled init must cancel the first timer, because java.util.Timer throws
            // IllegalStateException when work is scheduled on a cancelled timer.
            init("{}", settings = DGAdSettings("sdk-key", isDebuggerEnabled = true))
            assertThrows(IllegalStateException::class.java) { first.schedule(timerTask {}, 0L) }
        } finally {
            (timerField.get(null) as Timer?)?.cancel()
        }
    }
}
