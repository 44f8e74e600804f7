/*
 * Runs one MAX banner for an activity. A DGAdBannerView container is created lazily and attached
 * to the activity's ad parent layout, and a MaxAdView is built on the first load and placed inside
 * it. showAd marks the banner shown and resumes it, and when no ad view exists it starts a load,
 * the first one delayed. Each load may first request an Amazon bid and hands its response or error
 * to the MAX view before calling loadAd. The nested listeners write back into this instance
 * (loaded ad, transId, Google paid revenue), and createDGAdInfo combines that state with the token
 * for every reported event.
 */
package com.melteno.strategy.max.strategy

import android.app.Activity
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.melteno.admobadapter.AdmobHelper
import com.melteno.amazonadapter.AmazonHelper
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DGAdUtil
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.DebugStartData
import com.melteno.googlead.common.utils.lowerContains
import com.melteno.googleadmanageradapter.GoogleAdManagerHelper
import com.melteno.strategy.max.placement.DGMaxListener
import com.melteno.strategy.max.utils.MaxUtils
import com.melteno.strategy.max.view.DGAdBannerView
import com.melteno.strategy.max.view.ViewUtils
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import java.util.UUID

/**
 * startDelayTime is in seconds. admobPlatformPriceMap maps an AdMob network placement id to a
 * configured eCPM, which createDGAdInfo reads only when no paid event has supplied revenue.
 */
class DGMaxBanner(
    private val activity: Activity,
    private val unitId: String,
    private val amazonPadUnitId: String?,
    private val amazonUnitId: String?,
    private val startDelayTime: Int,
    private val admobPlatformPriceMap: ArrayMap<String, Double>,
    //单个banner, 创建时不暂停自动刷新
    private val isSingle: Boolean,
    private val dgMaxListener: DGMaxListener,
) : BaseStrategy<MaxAdView>() {

    companion object {
        private const val TAG = "DGMaxBanner"
    }

    /**
     * bannerView is the container and lives as long as this object; adView is the MAX view inside
     * it, null before the first load and again after disableAd.
     */
    private var bannerView: DGAdBannerView? = null
    private var adView: MaxAdView? = null
    /**
     * Holds the layout the container was last attached to; disableAd clears every child of it, not
     * only this banner.
     */
    private var adParentLayout: ViewGroup? = null

    /**
     * Gates load, disableAd and hideBanner; while true, showAd returns at once, so repeated calls
     * never start a second load.
     */
    private var isShown = false

    /**
     * Assigned only in onAdLoaded and not reset by failures, hideBanner or disableAd, so isAdReady
     * reflects the last ad that loaded.
     */
    private var maxAd: MaxAd? = null
    /**
     * Set by trySetPaidEvent: true for AdMob network names, false for Ad Manager; it only picks
     * the revenueSource label in the paid event.
     */
    private var isAdmobAd = false
    /**
     * Reset to 0.0 on each loaded ad; any value at or below zero makes createDGAdInfo fall back to
     * the configured AdMob price. revenueSource is not reset on load and keeps the label of the
     * last paid event.
     */
    private var revenueValue = 0.0
    private var revenueCurrency = "USD"
    private var revenueSource: String = "Max"
    /**
     * Each listener is one lazy instance, so the same object is registered on every new MaxAdView
     * and attached to every Google ad.
     */
    private val myMaxAdViewAdListener by lazy { MyMaxAdViewAdListener(this) }
    private val myMaxAdRevenueListener by lazy { MyMaxAdRevenueListener(this) }
    private val myOnPaidEventListener by lazy { MyAdmobPaidEventListener(this) }

    /**
     * token comes from the last showAd. transId is a fresh UUID per loaded ad and is cleared on
     * hide or display failure, so info built afterwards carries an empty id.
     */
    private var token: String = ""
    private var transId: String = ""

    /**
     * A single record reused by every request: createLoadAd stamps the start time, and the load
     * callbacks fill in the result and submit it.
     */
    private val debugStartData by lazy { DebugStartData() }

    /**
     * Always returns true and ignores adPlatform. getBannerView attaches the container if needed,
     * and resume restarts an existing view before the null check decides whether a new load is
     * required.
     */
    override fun showAd(token: String, adPlatform: Long?): Boolean {
        if (isShown) {
            return true
        }
        this.token = token
        isShown = true

        getBannerView()?.visibility = View.VISIBLE

        //显示banner
        resume()
        // A load is only started while there is no ad view: the first time, and after disableAd
        // destroyed it. Otherwise the view refreshes itself while auto refresh runs.
        if (adView == null) {
            loadAd(true)
        }
        return true
    }

    /**
     * Changes only the flag; no view is shown, hidden or loaded.
     */
    fun setShown(isShown: Boolean) {
        this.isShown = isShown
    }

    /**
     * Does nothing unless shown; the caller chooses whether the delayed first-load path applies.
     */
    override fun load(isFirstLoad: Boolean) {
        if (!isShown) {
            return
        }
        loadAd(isFirstLoad)
    }

    /**
     * Hides and stops only the MAX view; the container's visibility is left to hideBanner and
     * showAd.
     */
    override fun pause() {
        DGAdLog.d(TAG, "Max banner 暂停 : $unitId")
        adView?.visibility = View.GONE
        adView?.stopAutoRefresh()
    }

    override fun resume() {
        DGAdLog.d(TAG, "Max banner 恢复 : $unitId")
        adView?.visibility = View.VISIBLE
        adView?.startAutoRefresh()
    }

    /**
     * The first load is posted to the main thread after startDelayTime * 1000 ms, e.g. 3 gives
     * 3000 ms; later loads run immediately.
     */
    private fun loadAd(isFirstLoad: Boolean) {
        if (isFirstLoad) {
            DGAdLog.d(TAG, "Max banner 首次加载, 延迟 $startDelayTime 秒")
            DGAdHandler.postInMain({ createLoadAd() }, startDelayTime * 1000L)
        } else {
            createLoadAd()
        }
    }

    /**
     * Ensures the ad view exists, then picks the format and Amazon unit by device: tablets use
     * LEADER with amazonPadUnitId, phones BANNER with amazonUnitId. The Amazon size comes from
     * that format, while the view's own height comes from the adaptive BANNER size.
     */
    private fun createLoadAd() {
        DGAdLog.d(TAG, "Max banner $unitId loading...")

        //初始化广告加载器
        createBannerAd()

        var adFormat: MaxAdFormat
        var amazonUnitId: String?
        if (AppLovinSdkUtils.isTablet(activity)) {
            adFormat = MaxAdFormat.LEADER
            amazonUnitId = this@DGMaxBanner.amazonPadUnitId
        } else {
            adFormat = MaxAdFormat.BANNER
            amazonUnitId = this@DGMaxBanner.amazonUnitId
        }
        // Stamped before the Amazon request, so the recorded request time includes the bid wait.
        debugStartData.setTime(System.currentTimeMillis())
        // A null or empty Amazon unit skips the bid and loads MAX directly.
        if (TextUtils.isEmpty(amazonUnitId)) {
            adView?.loadAd()
            return
        }
        // Both Amazon outcomes end in loadAd, with the response or error stored as a local extra
        // parameter under its own key; an exception while starting the request also falls back to
        // a plain load.
        try {
            val adSize = adFormat.size
            AmazonHelper.loadAmazonBannerAd(amazonUnitId!!, adSize.width, adSize.height, object : AmazonHelper.AmazonCallback {
                override fun onFailure(adError: AdError) {
                    adView?.setLocalExtraParameter("amazon_ad_error", adError)
                    adView?.loadAd()
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    adView?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                    adView?.loadAd()
                }

            })
        } catch (e: Exception) {
            adView?.loadAd()
        }
    }

    //Max广告是否准备好
    override fun isAdReady(grades: Long?, platforms: Long?): Boolean {
        // With no filters, any loaded ad counts as ready. With a platform mask, the last ad's
        // network name is mapped to a platform and tested against it. A grades value without
        // platforms returns false, e.g. grades=5, platforms=null.
        if (grades == null && platforms == null) {
            return maxAd != null
        }
        if (platforms != null && maxAd != null) {
            return DGAdUtil.stringToPlatform(maxAd!!.networkName).isHit(platforms)
        }
        return false
    }

    /**
     * Only acts while shown, so a banner already hidden by hideBanner is left intact. Pausing,
     * clearing both layouts and then destroying and nulling the view means the next showAd builds
     * and loads a new view.
     */
    override fun disableAd() {
        if (!isShown) {
            return
        }
        isShown = false
        pause()
        getBannerView()?.removeAllViews()
        // This detaches the container as well, so the next getBannerView call sees a null parent
        // and attaches it again.
        adParentLayout?.removeAllViews()
        adView?.destroy()
        adView = null
    }

    override fun setBannerPosition(isTop: Boolean) {
        getBannerView()?.setPosition(isTop)
    }

    //创建自适应Banner广告
    private fun createBannerAd() {
        // The ad view is created once and reused for every later load, until disableAd destroys it.
        if (adView != null) {
            return
        }
        adView = MaxAdView(unitId, activity)
        adView?.setListener(myMaxAdViewAdListener)
        adView?.setRevenueListener(myMaxAdRevenueListener)

        //配置广告单元信息
        var heightPx = MaxAdFormat.BANNER.getAdaptiveSize(activity).height
        // The adaptive height is in dp and converted to pixels here; width always matches the
        // parent.
        heightPx = AppLovinSdkUtils.dpToPx(activity, heightPx)
        adView?.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            heightPx
        )
        adView?.setExtraParameter("adaptive_banner", "true")

        // With several banners, a new view starts invisible and not refreshing until onAdLoaded or
        // resume turns both on.
        if (!isSingle) {
            //关闭后台自动刷新
            adView?.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            adView?.stopAutoRefresh()
            adView?.visibility = View.INVISIBLE
        }

        // A failure to add the view is only logged and the load still proceeds.
        try {
            getBannerView()?.addView(adView)
        } catch (e: Exception) {
            DGAdLog.e(TAG, "createBannerAd error: ${e.message}")
        }
    }

    /**
     * Keeps adView, so the next showAd only resumes it and skips a new load.
     */
    override fun hideBanner() {
        if (!isShown) {
            return
        }
        isShown = false

        getBannerView()?.visibility = View.GONE
        pause()
    }

    /**
     * Called from many paths; each call reattaches the container to the activity's current ad
     * parent layout whenever it has no parent.
     */
    private fun getBannerView(): DGAdBannerView? {
        if (bannerView == null) {
            bannerView = DGAdBannerView(activity)
        }
        if (bannerView?.parent == null) {
            adParentLayout = ViewUtils.getAdParentLayout(activity)
            adParentLayout?.addView(bannerView)
        }
        return bannerView
    }

    //Max广告事件回调监听
    private class MyMaxAdViewAdListener(private val dgMaxBanner: DGMaxBanner) : MaxAdViewAdListener {

        /**
         * Runs for the first load and for every auto refresh. Revenue is reset so a paid value
         * from the previous ad is not reused.
         */
        override fun onAdLoaded(ad: MaxAd) {
            DGAdLog.d(TAG, "Max banner load 成功 unitId:${ad.adUnitId} networkName:${ad.networkName})")
            dgMaxBanner.maxAd = ad
            dgMaxBanner.revenueValue = 0.0
            dgMaxBanner.revenueCurrency = "USD"
            //开始自动刷新
            dgMaxBanner.adView?.startAutoRefresh()
            dgMaxBanner.adView?.visibility = View.VISIBLE

            // The paid listener is attached before the info is built; only AdMob and Ad Manager
            // ads get one, so other networks keep revenueValue at 0.0.
            trySetPaidEvent(ad)

            // A banner hidden by hideBanner keeps its container GONE even though the MAX view is
            // made visible and refreshing.
            if(dgMaxBanner.isShown){
                dgMaxBanner.getBannerView()?.visibility = View.VISIBLE
            }

            // A new id per ad, set before createDGAdInfo so the loaded event and later display,
            // click and revenue events share it.
            dgMaxBanner.transId = UUID.randomUUID().toString()

            val dgAdInfo = dgMaxBanner.createDGAdInfo(ad)
            setDebugRequest(true, dgAdInfo)
            DebugDataStatistic.addBannerLoaded(dgAdInfo)
            DGAdHandler.getAdManagerListener().onAdLoaded(dgAdInfo)
            DGAdHandler.getAdABTestListener().onABTestCallback(dgAdInfo)
            dgMaxBanner.dgMaxListener.onAdLoaded(dgAdInfo, dgMaxBanner)
        }

        /**
         * Network names are matched with lowerContains; names containing native select the native
         * ad, others the banner view. An Ad Manager match sets isAdmobAd back to false.
         */
        private fun trySetPaidEvent(maxAd: MaxAd) {
            if (maxAd.networkName.lowerContains("admob")) {
                dgMaxBanner.isAdmobAd = true
                if (maxAd.networkName.lowerContains("native")) {
                    AdmobHelper.getNativeAd(maxAd)?.onPaidEventListener = dgMaxBanner.myOnPaidEventListener
                } else {
                    AdmobHelper.getBannerAdView(maxAd)?.onPaidEventListener = dgMaxBanner.myOnPaidEventListener
                }
            }
            if (maxAd.networkName.lowerContains("ad manager")) {
                dgMaxBanner.isAdmobAd = false
                val googleAdManagerAdapter = GoogleAdManagerHelper.getGamMAXAdapter(maxAd)
                if (maxAd.networkName.lowerContains("native")) {
                    GoogleAdManagerHelper.getNativeAd(googleAdManagerAdapter)?.onPaidEventListener = dgMaxBanner.myOnPaidEventListener
                } else {
                    GoogleAdManagerHelper.getBannerAdView(googleAdManagerAdapter)?.onPaidEventListener = dgMaxBanner.myOnPaidEventListener
                }
            }
        }

        override fun onAdDisplayed(ad: MaxAd) {
            DGAdLog.d(TAG, "banner onAdDisplayed ${ad.adUnitId}")
            dgMaxBanner.dgMaxListener.onAdDisplayed()
            DGAdHandler.getAdManagerListener().onAdDisplayed(dgMaxBanner.createDGAdInfo(ad))
        }

        override fun onAdHidden(ad: MaxAd) {
            DGAdLog.d(TAG, "banner onAdHidden ${ad.adUnitId}")
            dgMaxBanner.dgMaxListener.onAdHidden(dgMaxBanner)
            DGAdHandler.getAdManagerListener().onAdHidden(dgMaxBanner.createDGAdInfo(ad))
            dgMaxBanner.transId = ""
        }

        override fun onAdClicked(ad: MaxAd) {
            DGAdLog.d(TAG, "Max banner click unitId:${ad.adUnitId}")
            dgMaxBanner.dgMaxListener.onAdClicked()
            DGAdHandler.getAdManagerListener().onAdClicked(dgMaxBanner.createDGAdInfo(ad))
        }

        /**
         * No ad info exists here, so the debug record is submitted with null unit, platform and
         * mediation, and the AB test name falls back to an empty string when the waterfall is
         * null. maxAd keeps the previous ad.
         */
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            DGAdLog.e(TAG, "Max banner load 失败 unitId:$adUnitId errorCode:${error.code} errorMsg:${error.message}")
            setDebugRequest(false, null)
            DGAdHandler.getAdABTestListener().onABTestCallback(
                MaxUtils.createABTestAdInfo(dgMaxBanner.token, error.waterfall?.testName?:"", adUnitId, DGAdType.Banner))
            dgMaxBanner.dgMaxListener.onAdLoadFailed(dgMaxBanner)
            DGAdHandler.getAdManagerListener().onAdLoadFailed(adUnitId, error.message)
        }

        /**
         * Writes into the shared record, so the start time from createLoadAd is sent along with
         * this result.
         */
        private fun setDebugRequest(isSuccess: Boolean, info: DGAdInfo?) {
            dgMaxBanner.debugStartData.setSuccess(isSuccess)
            dgMaxBanner.debugStartData.setUnitId(info?.unitId)
            dgMaxBanner.debugStartData.setPlatform(info?.platform)
            dgMaxBanner.debugStartData.setMediation(info?.adMedian)
            DebugDataStatistic.addBannerRequest(dgMaxBanner.debugStartData)
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            DGAdLog.e(TAG, "Max banner onAdDisplayFailed errorMsg:${error.message}")
            dgMaxBanner.dgMaxListener.onAdDisplayFailed(dgMaxBanner)
            DGAdHandler.getAdManagerListener().onAdDisplayFailed(dgMaxBanner.createDGAdInfo(ad))
            // Cleared after the callbacks run, so those callbacks still carry the old id.
            dgMaxBanner.transId = ""
        }

        override fun onAdExpanded(ad: MaxAd) {
            DGAdLog.d(TAG, "Max banner onAdExpanded unitId:${ad.adUnitId}")
        }

        override fun onAdCollapsed(ad: MaxAd) {
            DGAdLog.d(TAG, "Max banner onAdCollapsed unitId:${ad.adUnitId}")
        }
    }

    //paid the revenue listener
    private class MyMaxAdRevenueListener(private val dgMaxBanner: DGMaxBanner) : MaxAdRevenueListener {

        /**
         * The info is built when the task runs 500 ms later on the main thread, so a Google paid
         * event received within that window is reflected in its revenue; isLog enables the
         * fallback log.
         */
        override fun onAdRevenuePaid(ad: MaxAd) {
            DGAdHandler.postInMain({
                DGAdHandler.getAdRevenueListener().onAdRevenuePaid(dgMaxBanner.createDGAdInfo(ad,true))
            }, 500)
        }
    }

    //paid the revenue listener for the admob
    private class MyAdmobPaidEventListener(private val strategy: DGMaxBanner) : OnPaidEventListener {
        override fun onPaidEvent(adValue: AdValue) {
            // valueMicros divided by 1000.0, e.g. 2,500,000 micros gives 2500.0.
            strategy.revenueValue = adValue.valueMicros / 1000.0
            strategy.revenueCurrency = adValue.currencyCode
            if (strategy.isAdmobAd) {
                strategy.revenueSource = "Admob"
                DGAdLog.d(TAG, "Max Banner Admob 真实价格 ${strategy.revenueValue}")
            } else {
                strategy.revenueSource = "GoogleAdManager"
                DGAdLog.d(TAG, "Max Banner GoogleAdManager 真实价格 ${strategy.revenueValue}")
            }
        }
    }

    //根据广告对象生成标准结构类
    private fun createDGAdInfo(maxAd: MaxAd, isLog: Boolean = false): DGAdInfo {
        // When revenueValue is not positive and the platform is AdMob, the configured price
        // replaces the eCPM and revenue is price * 0.001, e.g. 2.0 gives ecpm 2.0 and revenue
        // 0.002. A missing placement yields 0.0 and leaves the info as built.
        val dgAdInfo = MaxUtils.createAdInfo(maxAd, token, DGAdType.Banner, transId,
            revenueValue, revenueCurrency, revenueSource, System.currentTimeMillis())
        //admob没有拿到真实收入时，使用配置的价格
        if (revenueValue <= 0.0 && DGAdPlatform.Admob == dgAdInfo.platform) {
            val price = getPrice(maxAd.networkPlacement)
            if (price > 0.0) {
                dgAdInfo.ecpm = price
                dgAdInfo.revenue = price * 0.001
                if (isLog) {
                    DGAdLog.e(TAG, "admob banner 获取不到真实收入!")
                }
            }
        }
        return dgAdInfo
    }

    private fun getPrice(placementId: String): Double {
        // Unknown placement ids give 0.0, which createDGAdInfo treats as no configured price.
        return admobPlatformPriceMap[placementId] ?: 0.0
    }
}
