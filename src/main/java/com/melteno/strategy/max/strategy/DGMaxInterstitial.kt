/*
 * Wraps one AppLovin MAX interstitial unit in the shared strategy interface: it loads, shows,
 * pauses and resumes the ad, and reports each MAX event to the placement listener and the global
 * handlers. A load goes through createLoad, then an optional Amazon bid whose response or error is
 * attached to the ad, then loadAd. loadAd sends the request only when no gate blocks it. When an
 * ad loads, MyMaxAdListener records the new state and attaches Google paid-event listeners for
 * Admob, AdSense and Ad Manager networks. A paid event fills the revenue fields, which
 * createDGAdInfo reads for every later report, so the outer class and its nested listeners share
 * this mutable state.
 */
package com.melteno.strategy.max.strategy

import android.app.Activity
import android.text.TextUtils
import android.util.ArrayMap
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.melteno.admobadapter.AdmobHelper
import com.melteno.amazonadapter.AmazonHelper
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.DebugStartData
import com.melteno.googlead.common.utils.lowerContains
import com.melteno.googleadmanageradapter.GoogleAdManagerHelper
import com.melteno.strategy.max.placement.DGMaxListener
import com.melteno.strategy.max.utils.MaxUtils
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import java.util.UUID

/**
 * admobPlatformPriceMap maps an Admob network placement id to a price that createDGAdInfo uses
 * when no paid value has arrived. startDelayTime is in seconds and is multiplied by 1000 before
 * the first load is posted.
 */
class DGMaxInterstitial(
    private val activity: Activity,
    private val unitId: String,
    private val amazonUnitId: String?,
    private val isVideoFormat: Boolean,
    private val startDelayTime: Int,
    private val admobPlatformPriceMap: ArrayMap<String, Double>,
    private val dgMaxListener: DGMaxListener,
) : BaseStrategy<MaxInterstitialAd>() {
    companion object {
        private const val TAG = "DGMaxInterstitial"
    }

    /**
     * Replaced with a fresh random UUID on every successful load, so each loaded ad carries its
     * own id into every DGAdInfo built from it.
     */
    var transId = ""
        private set
    /**
     * Millisecond timestamp of the last successful load, passed to MaxUtils.createAdInfo with each
     * report.
     */
    private var cacheTime = 0L
    /**
     * isLoaded is set by onAdLoaded and cleared on failure or when showAd starts a show. isLoading
     * is set just before the SDK request and cleared by either load callback. Both gate loadAd.
     */
    private var isLoaded = false
    private var isLoading = false
    /**
     * Created once by the first createLoad and reused afterwards, so the listeners and Amazon
     * extras are attached only at creation.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * Token from the latest showAd call, empty until the first show. It is reported in every later
     * DGAdInfo and A/B test info.
     */
    private var token = ""
    /**
     * trySetPaidEvent resets the value to 0.0 and the currency to USD on each load, but
     * revenueSource keeps whatever the last paid event set.
     */
    private var revenueValue = 0.0
    private var isFirstLoad = true
    private var revenueCurrency = "USD"
    private var revenueSource = "Max"
    /**
     * Last ad delivered by onAdLoaded; a show does not clear it.
     */
    var maxAd: MaxAd? = null
        private set
    /**
     * True when the last hooked paid-event listener came from Admob or AdSense, false for Ad
     * Manager. It selects revenueSource in MyAdmobPaidEventListener.
     */
    private var isAdmobAd = false
    /**
     * One instance is reused for every request. loadAd stamps its start time, and the load
     * callbacks fill in the outcome and ad details before handing it to DebugDataStatistic.
     */
    private val debugStartData by lazy { DebugStartData() }

    /**
     * The first load is deferred by startDelayTime seconds, while every later load starts at once.
     */
    override fun load(isFirstLoad: Boolean) {
        if (isFirstLoad) {
            delayLoad()
        } else {
            createLoad()
        }
    }

    private fun delayLoad() {
        DGAdLog.d(TAG, "Max 插屏首次加载, 延迟 $startDelayTime 秒")
        // Example: a startDelayTime of 3 posts createLoad after 3000 ms.
        DGAdHandler.postInMain({ createLoad() }, startDelayTime * 1000L)
        isFirstLoad = false
    }

    private fun createLoad() {
        DGAdLog.d(TAG, "Max 插屏开始请求 $unitId")
        // Once the ad object exists, Amazon is not queried again and only a new MAX request is
        // made.
        if (interstitialAd != null) {
            loadAd()
            return
        }
        interstitialAd = MaxInterstitialAd(unitId, activity)
        interstitialAd?.setListener(MyMaxAdListener(this))
        interstitialAd?.setRevenueListener(MyMaxAdRevenueListener(this))
        // Without an Amazon unit id the MAX request goes out at once. With one, MAX waits for the
        // Amazon callback, and both success and failure still continue to loadAd.
        if (TextUtils.isEmpty(amazonUnitId)) {
            loadAd()
        } else {
            try {
                AmazonHelper.loadAmazonInterstitialAd(
                    amazonUnitId!!,
                    isVideoFormat,
                    object : AmazonHelper.AmazonCallback {
                        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                            // The Amazon result is stored as a local extra on the MAX ad before
                            // the request, so that request can carry it.
                            interstitialAd?.setLocalExtraParameter(
                                "amazon_ad_response",
                                dtbAdResponse
                            )
                            loadAd()
                        }

                        override fun onFailure(adError: AdError) {
                            interstitialAd?.setLocalExtraParameter(
                                "amazon_ad_error",
                                adError
                            )
                            loadAd()
                        }
                    })
            } catch (e: Exception) {
                // If the Amazon helper throws, the MAX request still goes ahead without Amazon
                // data.
                loadAd()
            }
        }
    }

    /**
     * Each check returns silently, in this order: no ad object, interstitials disabled in the
     * context data, an ad already loaded, a request in flight, an ad the SDK reports ready, or a
     * paused strategy. The start is reported and the request sent only when every check passes.
     */
    private fun loadAd() {
        if (interstitialAd == null) {
            return
        }
        if (DataTransferStation.getContextData().isInterstitialDisabled) {
            DGAdLog.w(TAG, "Max 插屏 isDisable")
            return
        }
        if (isLoaded) {
            DGAdLog.w(TAG, "Max 插屏 isLoaded")
            return
        }
        if (isLoading) {
            DGAdLog.w(TAG, "Max 插屏 isLoading")
            return
        }
        if (interstitialAd!!.isReady) {
            DGAdLog.w(TAG, "Max 插屏 isReady")
            return
        }
        if (isPause) {
            DGAdLog.w(TAG, "Max 插屏 Pause")
            return
        }
        debugStartData.time = System.currentTimeMillis()
        DGAdLog.d(TAG, "Max 插屏 loadAd ...")
        DGAdHandler.getAdManagerListener().onAdStartLoad(DGAdType.Interstitial, "Max")
        // Set before the SDK call so that a second loadAd during the request is rejected.
        isLoading = true
        interstitialAd?.loadAd()
    }

    /**
     * Relies only on the SDK's isReady, not on isLoaded, so an ad the SDK does not report as ready
     * counts as no cache.
     */
    fun hasCache(): Boolean {
        if (interstitialAd != null && interstitialAd!!.isReady) {
            return true
        }
        DGAdLog.e(TAG, "Max 插屏广告未准备好或者已经过期")
        return false
    }

    override fun showAd(token: String, adPlatform: Long?): Boolean {
        if (!hasCache()) {
            return false
        }
        // Stored before showing so that the display, click, hide and revenue reports for this show
        // carry the caller's token. isLoaded is cleared so it no longer blocks the next loadAd.
        this.token = token
        isLoaded = false
        interstitialAd?.showAd(activity)
        return true
    }

    override fun pause() {
        DGAdLog.d(TAG, "Max 插屏暂停")
        isPause = true
    }

    /**
     * Resuming tries a load right away; the gates in loadAd skip it if an ad is ready or a request
     * is in flight.
     */
    override fun resume() {
        DGAdLog.d(TAG, "Max 插屏恢复")
        isPause = false
        loadAd()
    }

    /**
     * Built fresh on each call, so it reflects the token and revenue fields at that moment. Only
     * the revenue listener passes isLog as true.
     */
    fun createDGAdInfo(maxAd: MaxAd, isLog: Boolean = false): DGAdInfo {
        val dgAdInfo = MaxUtils.createAdInfo(
            maxAd,
            token,
            DGAdType.Interstitial,
            transId,
            revenueValue,
            revenueCurrency,
            revenueSource,
            cacheTime
        )
        // Without a real paid value, fall back to the configured Admob placement price
        if (revenueValue <= 0 && dgAdInfo.platform == DGAdPlatform.Admob) {
            // Example: with no paid event and a map entry of 2.0 for the placement, ecpm becomes
            // 2.0 and revenue 2.0 * 0.001 = 0.002. A missing entry yields 0.0 and leaves the info
            // as MaxUtils built it.
            val price = getPrice(maxAd.networkPlacement)
            if (price > 0) {
                dgAdInfo.ecpm = price
                dgAdInfo.revenue = price * 0.001
                if (isLog) {
                    DGAdLog.e(TAG, "admob 插屏获取不到真实收入!")
                }
            }
        }
        return dgAdInfo
    }

    private fun getPrice(placementId: String): Double {
        val value = admobPlatformPriceMap[placementId]
        if (value != null) {
            return value
        }
        return 0.0
    }

    /**
     * Writes the outer instance's private state directly. trySetPaidEvent hands this listener on
     * so that paid events reach the same instance.
     */
    private class MyMaxAdListener(val dgMaxInterstitial: DGMaxInterstitial) : MaxAdListener {
        override fun onAdLoaded(maxAd: MaxAd) {
            DGAdLog.d(
                TAG,
                "Max 插屏加载成功: unitId:${maxAd.adUnitId} networkName:${maxAd.networkName}"
            )
            // State is updated before createDGAdInfo, so the load report carries the new transId,
            // cache time and reset revenue fields.
            dgMaxInterstitial.isLoaded = true
            dgMaxInterstitial.maxAd = maxAd
            dgMaxInterstitial.isLoading = false
            dgMaxInterstitial.retryAttempt = 0
            // Must run before createDGAdInfo, because it zeroes revenueValue so the load report
            // can fall back to the Admob placement price.
            trySetPaidEvent(maxAd)
            dgMaxInterstitial.cacheTime = System.currentTimeMillis()
            dgMaxInterstitial.transId = UUID.randomUUID().toString()
            val dgAdInfo = dgMaxInterstitial.createDGAdInfo(maxAd)
            setDebugRequest(true, dgAdInfo)
            dgMaxInterstitial.dgMaxListener.onAdLoaded(
                dgAdInfo,
                dgMaxInterstitial,
            )
            DebugDataStatistic.addInterLoaded(dgAdInfo)
            DGAdHandler.getAdManagerListener().onAdLoaded(dgAdInfo)
            DGAdHandler.getAdABTestListener().onABTestCallback(dgAdInfo)
        }

        /**
         * On failure dgAdInfo is null, so unit id, platform and mediation are recorded as null.
         */
        private fun setDebugRequest(isSuccess: Boolean, dgAdInfo: DGAdInfo?) {
            dgMaxInterstitial.debugStartData.success = isSuccess
            dgMaxInterstitial.debugStartData.unitId = dgAdInfo?.unitId
            dgMaxInterstitial.debugStartData.platform = dgAdInfo?.platform
            dgMaxInterstitial.debugStartData.mediation = dgAdInfo?.adMedian
            DebugDataStatistic.addInterRequest(dgMaxInterstitial.debugStartData)
        }

        override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
            DGAdLog.e(
                TAG,
                "Max 插屏加载失败 message:$adUnitId code:${maxError.code} networkName:${maxError.message}"
            )
            // retryAttempt comes from BaseStrategy; a successful load resets it to 0.
            dgMaxInterstitial.retryAttempt = dgMaxInterstitial.retryAttempt + 1
            dgMaxInterstitial.isLoading = false
            dgMaxInterstitial.isLoaded = false
            // The A/B test report uses the waterfall test name when MAX supplies one and an empty
            // string otherwise.
            DGAdHandler.getAdABTestListener().onABTestCallback(
                MaxUtils.createABTestAdInfo(
                    dgMaxInterstitial.token,
                    maxError.waterfall?.testName ?: "",
                    dgMaxInterstitial.unitId,
                    DGAdType.Interstitial
                )
            )
            setDebugRequest(false, null)
            // The flags are cleared before the listeners run, so a listener that reloads at once
            // is not rejected by loadAd.
            dgMaxInterstitial.dgMaxListener.onAdLoadFailed(dgMaxInterstitial)
            DGAdHandler.getAdManagerListener()
                .onAdLoadFailed(dgMaxInterstitial.unitId, maxError.message)
        }

        /**
         * Each display, hide, click and display-failure report is built from the current token and
         * revenue fields.
         */
        override fun onAdDisplayed(maxAd: MaxAd) {
            DGAdLog.d(
                TAG,
                "Max 插屏展示 unitId:${maxAd.adUnitId} networkName:${maxAd.networkName}"
            )
            dgMaxInterstitial.dgMaxListener.onAdDisplayed()
            DGAdHandler.getAdManagerListener()
                .onAdDisplayed(dgMaxInterstitial.createDGAdInfo(maxAd))
        }

        override fun onAdHidden(maxAd: MaxAd) {
            DGAdLog.d(
                TAG,
                "Max 插屏关闭 unitId:${maxAd.adUnitId} networkName:${maxAd.networkName}"
            )
            dgMaxInterstitial.dgMaxListener.onAdHidden(dgMaxInterstitial)
            DGAdHandler.getAdManagerListener()
                .onAdHidden(dgMaxInterstitial.createDGAdInfo(maxAd))
        }

        override fun onAdClicked(maxAd: MaxAd) {
            DGAdLog.d(
                TAG,
                "Max 插屏点击 unitId:${maxAd.adUnitId} networkName:${maxAd.networkName}"
            )
            dgMaxInterstitial.dgMaxListener.onAdClicked()
            DGAdHandler.getAdManagerListener()
                .onAdClicked(dgMaxInterstitial.createDGAdInfo(maxAd))
        }

        override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
            DGAdLog.e(
                TAG,
                "Max 插屏展示失败 unitId:${maxAd.adUnitId} code:${maxError.code} message:${maxError.message} price:${maxAd.revenue * 1000}"
            )
            dgMaxInterstitial.dgMaxListener.onAdDisplayFailed(dgMaxInterstitial)
            DGAdHandler.getAdManagerListener()
                .onAdDisplayFailed(dgMaxInterstitial.createDGAdInfo(maxAd))
        }

        /**
         * Network names are matched case-insensitively through lowerContains.
         */
        private fun trySetPaidEvent(ad: MaxAd) {
            dgMaxInterstitial.revenueValue = 0.0
            dgMaxInterstitial.revenueCurrency = "USD"
            if (ad.networkName.lowerContains("admob") || ad.networkName.lowerContains("adsense")) {
                DGAdLog.d(TAG, "Max 插屏价格 ${ad.revenue * 1000}")
                // If the helper returns no Google ad object, no paid listener is attached and
                // revenueValue stays 0.0 for this ad.
                val interstitialAd = AdmobHelper.getInterstitialAd(ad)
                dgMaxInterstitial.isAdmobAd = true
                interstitialAd?.onPaidEventListener = MyAdmobPaidEventListener(this)
            }
            if (ad.networkName.lowerContains("ad manager")) {
                DGAdLog.d(TAG, "Max 插屏价格 ${ad.revenue * 1000}")
                val interstitialAd =
                    GoogleAdManagerHelper.getInterstitialAd(GoogleAdManagerHelper.getGamMAXAdapter(ad))
                dgMaxInterstitial.isAdmobAd = false
                interstitialAd?.onPaidEventListener = MyAdmobPaidEventListener(this)
            }
        }
    }

    private class MyMaxAdRevenueListener(private val dgMaxInterstitial: DGMaxInterstitial) :
        MaxAdRevenueListener {
        /**
         * Posted to the main thread half a second later. createDGAdInfo then reads the revenue
         * fields as they stand, including any paid event received in the meantime.
         */
        override fun onAdRevenuePaid(maxAd: MaxAd) {
            DGAdHandler.postInMain({
                DGAdHandler.getAdRevenueListener()
                    .onAdRevenuePaid(dgMaxInterstitial.createDGAdInfo(maxAd, true))
            }, 500L)
        }
    }

    private class MyAdmobPaidEventListener(
        private val maxAdListener: MyMaxAdListener
    ) : OnPaidEventListener {
        override fun onPaidEvent(adValue: AdValue) {
            with(maxAdListener.dgMaxInterstitial) {
                // Example: valueMicros of 2500 gives a revenueValue of 2.5. Any value above zero
                // stops createDGAdInfo from using the placement price.
                revenueValue = adValue.valueMicros / 1000.0
                revenueCurrency = adValue.currencyCode
                if (isAdmobAd) {
                    revenueSource = "Admob"
                    DGAdLog.d(TAG, "Max 插屏 Admob 真实价格 $revenueValue")
                } else {
                    revenueSource = "GoogleAdManager"
                    DGAdLog.d(TAG, "Max 插屏 GoogleAdManager 真实价格 $revenueValue")
                }
            }
        }
    }
}
