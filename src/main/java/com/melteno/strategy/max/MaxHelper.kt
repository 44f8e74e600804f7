/*
 * Sets up AppLovin MAX mediation and then routes ad calls to per-type placements. init parses the
 * config, publishes it through MaxUtils, starts optional partner channels by reflection, and then
 * calls ApplovinHelper.init. Only that call's success callback creates the rewarded, interstitial
 * and banner placements in placementMap and starts loading them. The listener methods (show,
 * pause, resume, disableAd, banner controls) look up placementMap, so they do nothing until init
 * has succeeded.
 */
package com.melteno.strategy.max

import android.app.Activity
import android.content.Context

import com.applovin.sdk.AppLovinSdkConfiguration
import com.melteno.applovinadapter.ApplovinHelper
import com.melteno.googlead.common.fundation.json.SingleResultCallback
import com.melteno.googlead.common.listener.MediationListener
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.fetchBooleanValue
import com.melteno.strategy.max.parse.MaxConfigParse
import com.melteno.strategy.max.placement.DGMaxBannerPlacement
import com.melteno.strategy.max.placement.DGMaxInterstitialPlacement
import com.melteno.strategy.max.placement.DGMaxPlacement
import com.melteno.strategy.max.placement.DGMaxRewardVideoPlacement
import com.melteno.strategy.max.utils.MaxUtils

import org.json.JSONObject

class MaxHelper : MediationListener {


    private var activity: Activity? = null
    private var maxConfigParse: MaxConfigParse? = null
    /**
     * Holds at most one placement per ad type. It is filled only by initPlacement after the SDK
     * reports success, so it stays empty after a failure or an early return from init.
     */
    private val placementMap: MutableMap<DGAdType, DGMaxPlacement> by lazy {
        mutableMapOf()
    }

    override fun init(activity: Activity, jsonObject: JSONObject, globalConfig: JSONObject, allMediation: ArrayList<String>) {
        // This switch returns before any state is set, so every later listener call finds an empty
        // map and does nothing.
        if (fetchBooleanValue("isCloseMaxChannel", false)) return

        DGAdLog.d(TAG, "开始初始化 Max")
        DGAdLog.d("Version", "max version : 4.0.2-griffin")
        DGAdHandler.adManagerListener.onSdkInitStart("Max")

        // Stored before initChannel runs, because the middle and InMobi channels pass this
        // activity to their reflective calls.
        this.activity = activity

        try {
            //配置初始化
            maxConfigParse = MaxConfigParse(jsonObject, globalConfig, allMediation)
            // Shares the parsed config through MaxUtils so other classes can read the same
            // instance.
            MaxUtils.maxConfigParse = maxConfigParse

            // 初始化其他联盟
            initChannel()

            // 初始化 Max
            ApplovinHelper.init(activity, maxConfigParse?.disableAutoRetry ?: false,
                maxConfigParse?.allUnitId, DataTransferStation.settings.applovinAppKey, object: SingleResultCallback<AppLovinSdkConfiguration> {

                    // Placements must exist before loadAd runs, because loadAd only iterates what
                    // is already in the map.
                    override fun onSuccess(result: AppLovinSdkConfiguration) {
                        DGAdLog.d(TAG, "Max 初始化成功")

                        DGAdHandler.adManagerListener.onSdkInitComplete("Max")
                        //注册 Applovin placement
                        initPlacement()

                        //开始加载广告
                        loadAd()

                    }

                    // No placements are created on this path, so later show calls for any type are
                    // silently ignored.
                    override fun onFailure(error: Exception) {
                        DGAdLog.e(TAG, "Max 初始化失败")
                        DGAdHandler.exceptionHandler?.onAdException(error)
                    }
                })

        } catch (e: Exception) {
            // Catches exceptions thrown synchronously by config parsing or ApplovinHelper.init.
            // The channel setups catch their own exceptions.
            DGAdHandler.exceptionHandler?.onAdException(e)
        }
    }

    /**
     * 初始化其他渠道,若没有这个渠道，则会初始化失败，跳过即可
     */
    private fun initChannel() {
        // Each channel has its own try block, so a channel that is not packaged is logged and
        // skipped without stopping the rest or the MAX init that follows.
        initBigChannel()
        initMiddleChannel()
        initLowChannel()
        initInmobiChannel()
        initRussiaChannel()
    }

    private fun initBigChannel() {
        try {
            // Loads a Kotlin object by class name, reads its static INSTANCE field and calls its
            // no-argument init. A missing class or member throws an exception that the catch block
            // reports.
            val clazz = Class.forName("com.melteno.bigmediationcombine.DGBigMediationHelper")
            val instance = clazz.getDeclaredField("INSTANCE")
            val method = clazz.getMethod("init")
            method.invoke(instance.get(null))
        } catch (e: Exception) {
            DGAdLog.e(TAG, "Max 大渠道初始化失败")
            DGAdHandler.exceptionHandler?.onAdException(e)
        }
    }

    private fun initMiddleChannel() {
        try {
            val clazz = Class.forName("com.melteno.middlemediationcombine.DGMiddleMediationHelper")
            val instance = clazz.getDeclaredField("INSTANCE")
            val method = clazz.getMethod("init", Context::class.java, String::class.java)
            // Passes the activity and the Amazon app id from the config. Either value can be null
            // at this point.
            method.invoke(instance.get(null), activity, maxConfigParse?.amazonAppId)
        } catch (e: Exception) {
            DGAdLog.e(TAG, "Max 中渠道初始化失败")
            DGAdHandler.exceptionHandler?.onAdException(e)
        }
    }

    private fun initLowChannel() {
        try {
            val clazz = Class.forName("com.melteno.lowmediationcombine.DGLowMediationHelper")
            val instance = clazz.getDeclaredField("INSTANCE")
            val method = clazz.getMethod("init")
            method.invoke(instance.get(null))
        } catch (e: Exception) {
            DGAdLog.e(TAG, "Max 小渠道初始化失败")
            DGAdHandler.exceptionHandler?.onAdException(e)
        }
    }

    private fun initInmobiChannel() {
        try {
            val clazz = Class.forName("com.melteno.inmobiadapter.InmobiHelper")
            val instance = clazz.getDeclaredField("INSTANCE")
            // This channel calls inmobiDataUpload instead of init.
            val method = clazz.getMethod("inmobiDataUpload", Context::class.java)
            method.invoke(instance.get(null), activity)
        } catch (e: Exception) {
            DGAdLog.e(TAG, "Max inmobi 初始化失败")
            DGAdHandler.exceptionHandler?.onAdException(e)
        }
    }

    private fun initRussiaChannel() {
        try {
            val clazz = Class.forName("com.melteno.russiamediationcombine.DGRussiaMediationHelper")
            val instance = clazz.getDeclaredField("INSTANCE")
            val method = clazz.getMethod("init")
            method.invoke(instance.get(null))
        } catch (e: Exception) {
            DGAdLog.e(TAG, "Max 俄罗斯渠道初始化失败")
            DGAdHandler.exceptionHandler?.onAdException(e)
        }
    }


    /**
     * 初始化广告位
     */
    private fun initPlacement() {
        initRvPlacement()
        initFsPlacement()
        initBannerPlacement()
    }

    /**
     * 初始化 Max 激励
     */
    private fun initRvPlacement() {
        // The runtime flag is checked before the config is read. Either this flag or the config
        // flag is enough to skip the placement.
        if (DataTransferStation.contextData.isRewardedVideoDisabled) {
            DGAdLog.e(TAG, "Max 激励已被手动禁用")
            return
        }

        // No placement is added if the parsed config, the rewarded config or the activity is null.
        // Because let is inline, the return below exits initRvPlacement itself.
        maxConfigParse?.let { parse ->
            parse.rewardedVideoConfig?.let { rvConfig ->
                if (parse.isDisableRewardVideo) {
                    DGAdLog.e(TAG, "Max 激励已被配置禁用")
                    return
                }

                activity?.let {
                    DGAdLog.d(TAG, "添加激励 placement")
                    // Assigning to this key replaces any earlier placement for the same type.
                    placementMap[DGAdType.RewardedVideo] = DGMaxRewardVideoPlacement(it, rvConfig, parse.isHaveInHouse)
                }
            }
        }
    }

    /**
     * 初始化 Max 插屏
     */
    private fun initFsPlacement() {
        if (DataTransferStation.contextData.isInterstitialDisabled) {
            DGAdLog.e(TAG, "Max 插屏已被手动禁用")
            return
        }

        maxConfigParse?.let { parse ->
            parse.interstitialConfig?.let { fsConfig ->
                if (parse.isDisableInterstitial) {
                    DGAdLog.e(TAG, "Max 插屏已被配置禁用")
                    return
                }

                activity?.let {
                    DGAdLog.d(TAG, "添加插屏 placement")
                    placementMap[DGAdType.Interstitial] = DGMaxInterstitialPlacement(it, fsConfig, parse.isHaveInHouse)
                }
            }
        }
    }

    /**
     * 初始化 Max Banner
     */
    private fun initBannerPlacement() {
        // Unlike the other two placements, the disabled case here only skips creating the
        // placement, so the visibility check below still runs.
        if (DataTransferStation.contextData.isBannerDisabled) {
            DGAdLog.e(TAG, "Max banner 已被手动禁用")
            return
        }

        maxConfigParse?.let { parse ->
            parse.bannerConfig?.let { bnConfig ->
                if (parse.isDisableBanner) {
                    DGAdLog.e(TAG, "Max banner已被配置禁用")
                } else {
                    activity?.let {
                        DGAdLog.d(TAG, "添加 banner placement")
                        placementMap[DGAdType.Banner] = DGMaxBannerPlacement(it, bnConfig)
                    }
                }
            }
        }
        // Reapplies a banner that was requested as visible before the placement existed, using the
        // saved token with no platform or transaction id. If no banner placement was created, show
        // finds nothing and the call has no effect.
        if (DataTransferStation.contextData.isBannerVisible) {
            show(DataTransferStation.contextData.bannerToken, null, DGAdType.Banner, null)
        }
    }

    private fun loadAd() {
        // Starts loading for every registered placement, so a disabled or unconfigured type is
        // never loaded.
        placementMap.forEach { it.value.loadAd() }
    }


    override fun show(token: String, adPlatform: Long?, adType: DGAdType, transactionId: String?) {
        // A type that has no placement is ignored without any error or callback.
        placementMap[adType]?.show(token, adPlatform, transactionId)
    }

    override fun setBannerPosition(isTop: Boolean) {
        placementMap[DGAdType.Banner]?.setBannerPosition(isTop)
    }

    override fun pause() {
        // Forwarded to every placement in the map, and resume below does the same.
        placementMap.forEach { it.value.pause() }
    }

    override fun resume() {
        placementMap.forEach { it.value.resume() }
    }

    /**
     * Affects only the placement already registered for this type. A type that is not registered
     * is ignored.
     */
    override fun disableAd(adType: DGAdType) {
        placementMap[adType]?.disableAd()
    }

    override fun hideBanner() {
        placementMap[DGAdType.Banner]?.hideBanner()
    }

    /**
     * Always reports MAX, whatever the state of initialization.
     */
    override fun getMediation(): DGAdMedian {
        return DGAdMedian.Max
    }

    companion object {

        private const val TAG = "MaxHelper"
    }
}
