/*
 * Sets up the ad mediations from a JSON config and routes the host's calls to them. init stores
 * the settings and wraps the host listener in DGAdHandler. It then creates one MediationListener
 * per section that is present, Max before InHouse, and hands each its section, the global section
 * and the names of all present mediations. The wrapper records which mediation loaded each
 * full-screen ad, so show can send that ad back to the same mediation. Banner, pause, resume and
 * disable calls go to the mediations directly, and until init runs the mediations list is empty.
 */
package com.melteno.google_ad_manager

import android.app.Activity
import com.melteno.googlead.common.listener.DGAdManagerListener
import com.melteno.googlead.common.listener.DGAdRevenueListener
import com.melteno.googlead.common.listener.DGAdRevenuePaidListener
import com.melteno.googlead.common.listener.MediationListener
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdRevenueData
import com.melteno.googlead.common.model.DGAdSettings
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.strategy.inhouse.InHouseHelper
import com.melteno.strategy.max.MaxHelper
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The host's entry to ads. Config JSON: "max" (the Max mediation), "inHouse" (the in-house one,
 * optional), "global" (switches such as isCloseMaxChannel).
 */
object DGAdMediationManager {
    private const val TAG = "DGAdMediationManager"

    /**
     * Filled by init in section order, so Max comes first whenever both sections are present; show
     * and the other calls search it by getMediation.
     */
    private val mediations = ArrayList<MediationListener>()
    // Which mediation loaded each full-screen ad, by transactionId, until it is shown.
    private val loadedBy = HashMap<String, DGAdMedian>()
    /**
     * The copy-on-write list gives forEach a snapshot, so a listener added while a revenue event
     * is being delivered causes no ConcurrentModificationException.
     */
    private val revenueListeners = CopyOnWriteArrayList<DGAdRevenueListener>()
    private var hostListener: DGAdManagerListener? = null

    @JvmStatic
    fun init(activity: Activity, settings: DGAdSettings, config: String, listener: DGAdManagerListener) {
        DataTransferStation.settings = settings
        hostListener = listener
        // Delegation with `by listener` passes every callback not overridden here straight to the
        // host; only the four that keep loadedBy in step are wrapped.
        DGAdHandler.adManagerListener = object : DGAdManagerListener by listener {
            override fun onAdLoaded(adInfo: DGAdInfo) {
                val id = adInfo.transactionId
                val median = adInfo.adMedian
                // Banners are not recorded because show sends every banner to Max. An entry needs
                // both a transactionId and a median.
                if (id != null && median != null && adInfo.adType != DGAdType.Banner) loadedBy[id] = median
                listener.onAdLoaded(adInfo)
            }

            override fun onAdDisplayed(adInfo: DGAdInfo) {
                DebugDataStatistic.addShow(adInfo)
                listener.onAdDisplayed(adInfo)
            }

            override fun onAdDisplayFailed(adInfo: DGAdInfo) {
                // The entry is dropped once the ad fails or closes, so a transactionId can route
                // only one show; showing it again takes the failure path in show.
                adInfo.transactionId?.let { loadedBy.remove(it) }
                listener.onAdDisplayFailed(adInfo)
            }

            override fun onAdHidden(adInfo: DGAdInfo) {
                adInfo.transactionId?.let { loadedBy.remove(it) }
                listener.onAdHidden(adInfo)
            }
        }
        // Every paid impression from any mediation is turned into a DGAdRevenueData once and then
        // passed to each registered revenue listener.
        DGAdHandler.adRevenueListener = DGAdRevenuePaidListener { adInfo ->
            val data = DGAdRevenueData(adInfo)
            revenueListeners.forEach { it.revenuePaid(data) }
        }

        // Malformed config makes JSONObject throw here, after the listeners above are already
        // installed and before any mediation is created.
        val json = JSONObject(config)
        val global = json.optJSONObject("global") ?: JSONObject()
        DataTransferStation.globalConfig = global
        // linkedMapOf keeps insertion order and filterValues drops missing sections; a config with
        // only "max" gives a single Max helper and allMediation ["Max"].
        val sections = linkedMapOf("Max" to json.optJSONObject("max"), "InHouse" to json.optJSONObject("inHouse"))
            .filterValues { it != null }
        val allMediation = ArrayList(sections.keys)

        DebugDataStatistic.start(activity)
        DebugDataStatistic.setAdConfig(config)

        // Calling init again starts from an empty mediation list and an empty routing table.
        mediations.clear()
        loadedBy.clear()
        for ((name, section) in sections) {
            val mediation = if (name == "Max") MaxHelper() else InHouseHelper()
            mediations.add(mediation)
            // The `!!` cannot fail because null sections were filtered out above.
            mediation.init(activity, section!!, global, allMediation)
        }
    }

    /**
     * A full-screen ad goes to the mediation that loaded [transactionId]. A banner goes to Max, the
     * one mediation with banners, and is remembered, so a banner asked for before init shows once
     * Max is ready. A disabled banner stays off.
     */
    @JvmStatic
    fun show(token: String, adPlatform: Long?, adType: DGAdType, transactionId: String?) {
        if (adType == DGAdType.Banner) {
            // A banner disabled through disableAd ignores show calls and records no state.
            if (DataTransferStation.contextData.isBannerDisabled) return
            DataTransferStation.contextData.isBannerVisible = true
            DataTransferStation.contextData.bannerToken = token
            mediations.filter { it.getMediation() == DGAdMedian.Max }.forEach { it.show(token, adPlatform, adType, transactionId) }
            return
        }
        // A null or unknown transactionId gives a null median. No mediation matches it, because
        // getMediation always returns a value.
        val median = transactionId?.let { loadedBy[it] }
        val mediation = mediations.firstOrNull { it.getMediation() == median }
        if (mediation == null) {
            DGAdLog.e(TAG, "transactionId $transactionId 未找到, 展示失败")
            // The failure is reported with an empty DGAdInfo, so the host cannot tell from it
            // which ad failed.
            hostListener?.onAdDisplayFailed(DGAdInfo())
            return
        }
        mediation.show(token, adPlatform, adType, transactionId)
    }

    @JvmStatic
    fun pause() = mediations.forEach { it.pause() }

    @JvmStatic
    fun resume() = mediations.forEach { it.resume() }

    @JvmStatic
    fun hideBanner() {
        // The flag is cleared before the mediations hide, so shared state already says hidden
        // while they act.
        DataTransferStation.contextData.isBannerVisible = false
        mediations.forEach { it.hideBanner() }
    }

    @JvmStatic
    fun setBannerPosition(isTop: Boolean) = mediations.forEach { it.setBannerPosition(isTop) }

    /** Stops [adType] for good: no more loads, and the mediations drop it. */
    @JvmStatic
    fun disableAd(adType: DGAdType) {
        val contextData = DataTransferStation.contextData
        // The when covers all three DGAdType values, so every type sets its shared flag before the
        // mediations are told.
        when (adType) {
            DGAdType.Banner -> {
                contextData.isBannerDisabled = true
                contextData.isBannerVisible = false
            }
            DGAdType.Interstitial -> contextData.isInterstitialDisabled = true
            DGAdType.RewardedVideo -> contextData.isRewardedVideoDisabled = true
        }
        mediations.forEach { it.disableAd(adType) }
    }

    /** [listener] receives every paid impression of every mediation. */
    @JvmStatic
    fun addAdRevenueListener(listener: DGAdRevenueListener) {
        revenueListeners.add(listener)
    }
}
