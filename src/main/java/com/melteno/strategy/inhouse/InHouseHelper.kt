/*
 * Runs the in-house mediation strategy. init parses the placement JSON and builds a rewarded
 * placement and an interstitial placement unless either is disabled. It then starts AdMob
 * mediation, whose completion callback turns on caching in every placement. show finds a cached
 * adapter of the requested type by transaction id, hands it to that type's placement and removes
 * it from the cache. Placement events come back through DGAdPlacementListener and most are
 * forwarded to the ad manager listener held by DGAdHandler, with revenue going to the revenue
 * listener instead.
 */
package com.melteno.strategy.inhouse

import android.app.Activity
import com.melteno.admobmediationcombine.AdmobMediationHelper
import com.melteno.googlead.common.fundation.json.Callback0
import com.melteno.googlead.common.listener.MediationListener
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DGPrivacySettings
import com.melteno.googlead.common.model.DGRouter
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.strategy.inhouse.internal.DGAdAdapter
import com.melteno.strategy.inhouse.internal.DGAdCacheDataBase
import com.melteno.strategy.inhouse.listener.DGAdPlacementListener
import com.melteno.strategy.inhouse.placement.DGAdInterstitialPlacement
import com.melteno.strategy.inhouse.placement.DGAdPlacement
import com.melteno.strategy.inhouse.placement.DGAdRewardedVideoPlacement
import com.melteno.strategy.inhouse.util.DGAdConfig
import com.melteno.strategy.inhouse.util.DGAdUtils
import org.json.JSONObject
import java.util.ArrayList

class InHouseHelper : MediationListener, DGAdPlacementListener {

    companion object {
        private const val TAG = "InHouseHelper"
    }

    /**
     * Null until init; initPlacement returns without building placements while it is null.
     */
    private var inHouseConfigParse: InHouseConfigParse? = null
    private val placementList = ArrayList<DGAdPlacement>()

    /**
     * Order matters here: the config parse and placementList must be in place before the AdMob
     * init callback, because that callback walks placementList to enable caching.
     */
    override fun init(activity: Activity, jsonObject: JSONObject, globalConfig: JSONObject, allMediation: ArrayList<String>) {
        DGAdLog.d(TAG, "开始初始化 inHouse")
        DGAdLog.d("Version", "inHouse version : 4.0.3-griffin")
        DGAdHandler.getAdManagerListener().onSdkInitStart("InHouse")
        DGAdUtils.setContext(activity)
        inHouseConfigParse = InHouseConfigParse(jsonObject)
        DGAdConfig.getInstance().placementJSON = jsonObject
        initPlacement()
        // Caching is enabled only once AdMob mediation reports it is initialized, so the
        // placements created above do not cache before then; the GDPR consent flag is passed
        // through.
        AdmobMediationHelper.init(activity, DGPrivacySettings.isAgreeGDPR, object : Callback0 {
            override fun onCallback() {
                DGAdHandler.getAdManagerListener().onSdkInitComplete("InHouse")
                for (placement in placementList) {
                    placement.enableCache(true)
                }
            }
        })
    }

    private fun initPlacement() {
        if (inHouseConfigParse == null) {
            return
        }
        // Only RewardedVideo and Interstitial produce placements; every other type falls through
        // both branches.
        for (type in DGAdType.entries) {
            // Two switches gate each type: the context data flag and the parsed config flag. When
            // the context flag disables the type, nothing is created or posted. When only the
            // config disables it, a null value is posted to the type's DGRouter route and an error
            // is logged.
            if (type == DGAdType.RewardedVideo && !DataTransferStation.getContextData().isRewardedVideoDisabled) {
                if (!inHouseConfigParse!!.isDisableRewardVideo) {
                    placementList.add(
                        DGAdRewardedVideoPlacement(
                            inHouseConfigParse!!.placements[type], this
                        )
                    )
                } else {
                    DGRouter.postValue("max_rv_start_router", null)
                    DGAdLog.e(TAG, "自家聚合激励已被配置禁用")
                }
            } else if (type == DGAdType.Interstitial && !DataTransferStation.getContextData().isInterstitialDisabled) {
                if (!inHouseConfigParse!!.isDisableInterstitial) {
                    placementList.add(
                        DGAdInterstitialPlacement(inHouseConfigParse!!.placements[type], this)
                    )
                } else {
                    DGAdLog.e(TAG, "自家聚合插屏已被配置禁用")
                    DGRouter.postValue("max_fs_start_router", null)
                }
            }
        }
    }

    /**
     * transactionId picks which cached ad to show; a null id fails the display at once with an
     * empty DGAdInfo.
     */
    override fun show(token: String, adPlatform: Long?, adType: DGAdType, transactionId: String?) {
        if (transactionId == null) {
            DGAdLog.e(TAG, "transactionId 不可为空, 展示失败")
            DGAdHandler.getAdManagerListener().onAdDisplayFailed(DGAdInfo())
            return
        }
        for (placement in placementList) {
            if (placement.adtype == adType) {
                // The token is set on the placement before the lookup, so it stays set even when
                // no adapter matches.
                placement.setToken(token)
                val adapters: List<DGAdAdapter> = DGAdCacheDataBase.getInstance().get(adType)
                for (adapter in adapters) {
                    if (adapter.adInfo.transactionId == transactionId) {
                        placement.showAdapter(adapter)
                        // Removing the shown adapter from the cache means the same transactionId
                        // cannot be shown a second time.
                        DGAdCacheDataBase.getInstance().remove(adapter)
                        return
                    }
                }
                // Reached when no cached adapter of this type carries the id, and the failure
                // carries an empty DGAdInfo. If no placement has this type at all, nothing is
                // reported.
                DGAdLog.e(TAG, "transactionId 未找到, 展示失败")
                DGAdHandler.getAdManagerListener().onAdDisplayFailed(DGAdInfo())
            }
        }
    }

    /**
     * Banners are not handled by this strategy, so positioning and hiding them do nothing.
     */
    override fun setBannerPosition(isTop: Boolean) {
    }

    override fun pause() {
        for (placement in placementList) {
            placement.pause()
        }
    }

    override fun resume() {
        for (placement in placementList) {
            placement.resume()
        }
    }

    override fun hideBanner() {
    }

    /**
     * Destroyed placements stay in placementList, so later pause and resume calls still reach
     * them.
     */
    override fun disableAd(adType: DGAdType) {
        for (placement in placementList) {
            if (placement.adtype == adType) placement.destroy()
        }
    }

    override fun getMediation(): DGAdMedian {
        return DGAdMedian.InHouse
    }

    override fun onAdStartLoad(dgAdType: DGAdType, dgAdMedian: String) {
        DGAdHandler.getAdManagerListener().onAdStartLoad(dgAdType, dgAdMedian)
    }

    override fun onPlacementRevenuePaid(placement: DGAdPlacement, adInfo: DGAdInfo) {
        DGAdHandler.getAdRevenueListener().onAdRevenuePaid(adInfo)
    }

    override fun onPlacementLoaded(placement: DGAdPlacement, adInfo: DGAdInfo) {
        DGAdHandler.getAdManagerListener().onAdLoaded(adInfo)
    }

    override fun onPlacementLoadFailed(placement: DGAdPlacement, adInfo: DGAdInfo) {
        // A null unit id is reported as an empty string, and the reason is always the fixed text
        // "load fail".
        DGAdHandler.getAdManagerListener().onAdLoadFailed(adInfo.unitId ?: "", "load fail")
    }

    override fun onPlacementClicked(placement: DGAdPlacement, adInfo: DGAdInfo) {
        DGAdHandler.getAdManagerListener().onAdClicked(adInfo)
    }

    override fun onPlacementDisplayed(placement: DGAdPlacement, adInfo: DGAdInfo) {
        DGAdHandler.getAdManagerListener().onAdDisplayed(adInfo)
    }

    override fun onPlacementHidden(placement: DGAdPlacement, adInfo: DGAdInfo) {
        DGAdHandler.getAdManagerListener().onAdHidden(adInfo)
    }

    override fun onPlacementDisplayFailed(placement: DGAdPlacement, adInfo: DGAdInfo) {
        DGAdHandler.getAdManagerListener().onAdDisplayFailed(adInfo)
    }

    /**
     * Refresh success and failure are not forwarded anywhere.
     */
    override fun onPlacementDidFailToRefresh(placement: DGAdPlacement, platformId: String) {
    }

    override fun onPlacementRefreshed(placement: DGAdPlacement, platformId: String) {
    }

    override fun onRewardedVideoStarted(placement: DGAdPlacement, adInfo: DGAdInfo) {
        DGAdHandler.getAdManagerListener().onRewardedVideoStarted(adInfo)
    }

    override fun onRewardedVideoPlayCompleted(placement: DGAdPlacement, adInfo: DGAdInfo) {
        DGAdHandler.getAdManagerListener().onRewardedVideoCompleted(adInfo)
    }

    override fun onUserRewarded(placement: DGAdPlacement, adInfo: DGAdInfo, reward: DGAdReward) {
        DGAdHandler.getAdManagerListener().onUserRewarded(adInfo, reward)
    }
}
