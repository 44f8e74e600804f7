/*
 * Loads and shows one AppLovin MAX rewarded ad for a single unit, optionally running an Amazon
 * request first, and passes lifecycle events to the placement listener and to the global
 * DGAdHandler listeners. A load runs load, then delayLoad on the first load, then createLoad, the
 * optional Amazon request, and finally loadAd, which skips disabled, duplicate, paused or
 * already-ready loads. The nested SDK listeners set the shared fields (isLoaded, isLoading, maxAd,
 * transId, cacheTime, revenue*), and createDGAdInfo reads those fields whenever it builds an event
 * payload. showAd needs a ready ad and clears isLoaded so that flag no longer blocks the next
 * loadAd. Paid events from AdMob or Ad Manager replace the MAX revenue estimate, and AdMob ads
 * with no such event fall back to a configured placement price.
 */
package com.melteno.strategy.max.strategy

import android.app.Activity
import android.text.TextUtils
import android.util.ArrayMap
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.melteno.admobadapter.AdmobHelper
import com.melteno.amazonadapter.AmazonHelper
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.DebugStartData
import com.melteno.googlead.common.utils.lowerContains
import com.melteno.googleadmanageradapter.GoogleAdManagerHelper
import com.melteno.strategy.max.placement.DGMaxRewardListener
import com.melteno.strategy.max.utils.MaxUtils
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import java.util.UUID

/**
 * 本类适用于已经接入Max的广告平台
 */
@Suppress("LocalVariableName")
class DGMaxRewardVideo(private val activity: Activity,
					   private val unitId: String,
					   private val amazonUnitId: String?,
					   private val startDelayTime: Int,
					   private val admobPlatformPriceMap: ArrayMap<String, Double>,
                       private val dgMaxRewardListener: DGMaxRewardListener
) : BaseStrategy<MaxRewardedAd>() {

	companion object {
		private const val TAG = "DGMaxRewardVideo"
	}

	private var rewardedAd: MaxRewardedAd? = null

	/**
	 * Set by showAd before showing and copied into every DGAdInfo, so the display, reward and hide
	 * events of a show carry the caller's token; it stays empty until the first show.
	 */
	private var token: String = ""
	/**
	 * isLoaded and isLoading are the guards loadAd checks; both are cleared by onAdLoadFailed,
	 * while showAd clears only isLoaded.
	 */
	private var isLoaded: Boolean = false
	private var isLoading: Boolean = false
	/**
	 * Chooses the revenueSource label ("Admob" or "GoogleAdManager") when a Google paid event
	 * arrives.
	 */
	private var isAdmobAd: Boolean = false
	/**
	 * The last successfully loaded ad; only the nested load listener assigns it.
	 */
	var maxAd : MaxAd? = null
		private set
	/**
	 * Wall-clock milliseconds of the last successful load, passed through to DGAdInfo.
	 */
	private var cacheTime:Long = 0

	//admob计数价格SDK价格
	private var revenueValue:Double = 0.0
	/**
	 * revenueValue and revenueCurrency are reset to 0.0 and "USD" on each load, but revenueSource
	 * is not reset, so after a Google paid event it keeps that label for later ads.
	 */
	private var revenueCurrency:String = "USD"
	private var revenueSource:String = "Max"

	/**
	 * One instance reused for every request: loadAd stamps its time, and setDebugRequest fills in
	 * the outcome before recording it.
	 */
	private val debugStartData: DebugStartData by lazy { DebugStartData() }
	/**
	 * A fresh UUID per successful load, so all events of one loaded ad share it.
	 */
	private var transId:String = ""
	fun getTransId(): String{
		return transId
	}

	/**
	 * Converts seconds to milliseconds on the main handler, e.g. startDelayTime 3 posts createLoad
	 * after 3000 ms.
	 */
	private fun delayLoad() {
		DGAdLog.d(TAG,"Max 激励首次加载, 延迟 $startDelayTime 秒")
		DGAdHandler.postInMain({
			createLoad()
		}, startDelayTime * 1000L)
	}

	/**
	 * The MAX instance and its listeners are created only once; later calls go straight to loadAd,
	 * so the Amazon request runs only before the first load.
	 */
	private fun createLoad(){
		DGAdLog.d(TAG,"Max 激励开始请求 $unitId")
		if(rewardedAd!=null){
			loadAd()
			return
		}

		rewardedAd = MaxRewardedAd.getInstance(unitId, activity)
		rewardedAd?.setListener(MyMaxRewardedAdListener(this))
		rewardedAd?.setRevenueListener(MyMaxAdRevenueListener(this))

		// With a null or empty Amazon unit, MAX loads without any Amazon extra parameter.
		if(TextUtils.isEmpty(amazonUnitId)){
			loadAd()
			return
		}

		try {
			// The MAX load waits for the Amazon callback; on either outcome, the response or the
			// error is attached as a local extra parameter before loadAd runs.
			AmazonHelper.loadAmazonRewardAd(amazonUnitId!!, object : AmazonHelper.AmazonCallback {
				override fun onFailure(adError: AdError) {
					rewardedAd?.setLocalExtraParameter("amazon_ad_error", adError)
					loadAd()
				}

				override fun onSuccess(dtbAdResponse: DTBAdResponse) {
					rewardedAd?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
					loadAd()
				}
			})
		} catch (e: Exception) {
			loadAd()
		}
	}

	private fun loadAd(){
		// The guards below are checked in order, and the first one that matches skips the request
		// with a log entry.
		if(rewardedAd == null) return

		if(DataTransferStation.getContextData().isRewardedVideoDisabled) {
			DGAdLog.w(TAG, "Max 激励 isDisable")
			return
		}

		if(isLoaded){
			DGAdLog.w(TAG,"Max 激励 isLoaded")
			return
		}

		if (isLoading) {
			DGAdLog.w(TAG, "Max 激励 isLoading")
			return
		}

		if(rewardedAd!!.isReady){
			DGAdLog.w(TAG,"Max 激励 isReady")
			return
		}

		if(isPause) {
			DGAdLog.w(TAG, "Max 激励 Pause")
			return
		}

		DGAdLog.d(TAG , "Max 激励 loadAd ...")
		debugStartData.time = System.currentTimeMillis()
		DGAdHandler.getAdManagerListener().onAdStartLoad(DGAdType.RewardedVideo, "Max")
		// Set before the SDK call and cleared only by onAdLoaded or onAdLoadFailed, so a second
		// call during an in-flight load is ignored.
		isLoading = true
		rewardedAd?.loadAd()
	}

	/**
	 * Relies on the SDK's isReady, not on isLoaded, so it returns false when the ad has expired
	 * even if isLoaded is still true.
	 */
	fun hasCache() : Boolean{
		if(rewardedAd!=null && rewardedAd!!.isReady){
			return true
		}
		DGAdLog.e(TAG,"Max 激励广告未准备好或者已经过期")
		return false
	}

	/**
	 * Returns false without touching any state when no ready ad exists.
	 */
	override fun showAd(token: String,adPlatform:Long?): Boolean {
		if(!hasCache()) return false
		this.token = token
		isLoaded = false
		rewardedAd?.showAd(activity)
		return true
	}

	override fun load(isFirstLoad: Boolean) {
		if(isFirstLoad){
			delayLoad()
		}else {
			createLoad()
		}
	}

	/**
	 * Only blocks new requests in loadAd; a load already in flight still completes.
	 */
	override fun pause() {
		isPause = true
	}

	override fun resume() {
		// Retries a load that pause may have blocked.
		isPause = false
		loadAd()
	}

	private class MyMaxRewardedAdListener(val dgMaxRewardVideo: DGMaxRewardVideo): MaxRewardedAdListener{

		/**
		 * Flags are updated first so loadAd guards hold; trySetPaidEvent resets revenue before
		 * createDGAdInfo reads it, and transId is set before the info is built.
		 */
		override fun onAdLoaded(maxAd: MaxAd) {
			DGAdLog.d(TAG,"Max 激励加载成功: unitId:${maxAd.adUnitId} networkName:${maxAd.networkName} price:${maxAd.revenue * 1000}")
			dgMaxRewardVideo.isLoaded = true
			dgMaxRewardVideo.isLoading = false
			dgMaxRewardVideo.maxAd = maxAd

			trySetPaidEvent(maxAd)
			dgMaxRewardVideo.cacheTime = System.currentTimeMillis()
			dgMaxRewardVideo.transId = UUID.randomUUID().toString()
			val rewardDGAdInfo = dgMaxRewardVideo.createDGAdInfo(maxAd)
			setDebugRequest(true, rewardDGAdInfo)
			dgMaxRewardVideo.dgMaxRewardListener.onAdLoaded(rewardDGAdInfo,dgMaxRewardVideo)
			DebugDataStatistic.addRewardLoaded(rewardDGAdInfo)
			DGAdHandler.getAdManagerListener().onAdLoaded(rewardDGAdInfo)
			DGAdHandler.getAdABTestListener().onABTestCallback(rewardDGAdInfo)
		}

		/**
		 * Hooks a paid-event listener onto the underlying Google ad when the network name matches;
		 * for other networks the revenue stays at 0.0 and MAX's own figures are used.
		 */
		private fun trySetPaidEvent(ad: MaxAd) {
			dgMaxRewardVideo.revenueValue = 0.0
			dgMaxRewardVideo.revenueCurrency = "USD"
			if (ad.networkName.lowerContains("admob") || ad.networkName.lowerContains("adsense")){
				DGAdLog.d(TAG, "Max 激励价格 ${ad.revenue * 1000}")
				val rewardedAd = AdmobHelper.getRewardedAd(ad)
				dgMaxRewardVideo.isAdmobAd = true
				rewardedAd?.onPaidEventListener = MyAdmobPaidEventListener(this)
			}
			if (ad.networkName.lowerContains("ad manager")){
				DGAdLog.d(TAG, "Max 激励价格 ${ad.revenue * 1000}")
				val rewardedAd = GoogleAdManagerHelper.getRewardAd(GoogleAdManagerHelper.getGamMAXAdapter(ad))
				dgMaxRewardVideo.isAdmobAd = false
				rewardedAd?.onPaidEventListener = MyAdmobPaidEventListener(this)
			}
		}

		/**
		 * Converts micros to the unit stored in revenueValue, e.g. valueMicros 1,500,000 gives
		 * 1500.0.
		 */
		private class MyAdmobPaidEventListener(val maxRewardedAdListener: MyMaxRewardedAdListener):OnPaidEventListener{
			override fun onPaidEvent(adValue: AdValue) {
				val dgMaxRewardVideo = maxRewardedAdListener.dgMaxRewardVideo
				dgMaxRewardVideo.revenueValue = adValue.valueMicros / 1000.0
				dgMaxRewardVideo.revenueCurrency = adValue.currencyCode
				if(dgMaxRewardVideo.isAdmobAd){
					dgMaxRewardVideo.revenueSource = "Admob"
					DGAdLog.d(TAG,"Max 激励 Admob 真实价格 ${dgMaxRewardVideo.revenueValue}")
				}else {
					dgMaxRewardVideo.revenueSource = "GoogleAdManager"
					DGAdLog.d(TAG,"Max 激励 GoogleAdManager 真实价格 ${dgMaxRewardVideo.revenueValue}")
				}
			}

		}

		override fun onAdDisplayed(maxAd: MaxAd) {
			DGAdLog.d(TAG,"Max 激励展示: unitId:${maxAd.adUnitId} networkName:${maxAd.networkName}")
			dgMaxRewardVideo.dgMaxRewardListener.onAdDisplayed()
			dgMaxRewardVideo.dgMaxRewardListener.onRewardedVideoStarted()
			DGAdHandler.getAdManagerListener().onAdDisplayed(dgMaxRewardVideo.createDGAdInfo(maxAd))
			DGAdHandler.getAdManagerListener().onRewardedVideoStarted(dgMaxRewardVideo.createDGAdInfo(maxAd))
		}

		override fun onAdHidden(maxAd: MaxAd) {
			DGAdLog.d(TAG,"Max 激励关闭: unitId:${maxAd.adUnitId} networkName:${maxAd.networkName}")
			dgMaxRewardVideo.dgMaxRewardListener.onAdHidden(dgMaxRewardVideo)
			DGAdHandler.getAdManagerListener().onAdHidden(dgMaxRewardVideo.createDGAdInfo(maxAd))
		}

		override fun onAdClicked(maxAd: MaxAd) {
			DGAdLog.d(TAG,"Max 激励点击: unitId:${maxAd.adUnitId} networkName:${maxAd.networkName}")
			dgMaxRewardVideo.dgMaxRewardListener.onAdClicked()
			DGAdHandler.getAdManagerListener().onAdClicked(dgMaxRewardVideo.createDGAdInfo(maxAd))
		}

		/**
		 * Clearing both flags lets the next loadAd proceed; the AB-test payload uses an empty test
		 * name when the error has no waterfall.
		 */
		override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
			DGAdLog.e(TAG,"Max 激励加载失败 message:$adUnitId code:${maxError.code} networkName:${maxError.message}")
			dgMaxRewardVideo.isLoaded = false
			dgMaxRewardVideo.isLoading = false
			setDebugRequest(false, null)
			dgMaxRewardVideo.dgMaxRewardListener.onAdLoadFailed(dgMaxRewardVideo)
			DGAdHandler.getAdABTestListener().onABTestCallback(MaxUtils.createABTestAdInfo(
				dgMaxRewardVideo.token,
				maxError.waterfall?.testName?:"",
				dgMaxRewardVideo.unitId,
				DGAdType.RewardedVideo
			))
			DGAdHandler.getAdManagerListener().onAdLoadFailed(dgMaxRewardVideo.unitId,maxError.message)
		}

		/**
		 * A null info (the failure case) records null unit, platform and mediation.
		 */
		private fun setDebugRequest(isSuccess: Boolean,rewardDGAdInfo: DGAdInfo?) {
			dgMaxRewardVideo.debugStartData.success = isSuccess
			dgMaxRewardVideo.debugStartData.unitId = rewardDGAdInfo?.unitId
			dgMaxRewardVideo.debugStartData.platform = rewardDGAdInfo?.platform
			dgMaxRewardVideo.debugStartData.mediation = rewardDGAdInfo?.adMedian
			DebugDataStatistic.addRewardRequest(dgMaxRewardVideo.debugStartData)
		}

		override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
			DGAdLog.e(TAG,"Max 激励展示失败 unitId:${maxAd.adUnitId} code:${maxError.code} message:${maxError.message}")
			dgMaxRewardVideo.dgMaxRewardListener.onAdDisplayFailed(dgMaxRewardVideo)
			DGAdHandler.getAdManagerListener().onAdDisplayFailed(dgMaxRewardVideo.createDGAdInfo(maxAd))
		}

		override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
			DGAdLog.d(TAG,"Max 激励展示完成: unitId:${maxAd.adUnitId} networkName:${maxAd.networkName}")
			dgMaxRewardVideo.dgMaxRewardListener.onRewardedVideoCompleted()
			dgMaxRewardVideo.dgMaxRewardListener.onUserRewarded()
			DGAdHandler.getAdManagerListener().onRewardedVideoCompleted(dgMaxRewardVideo.createDGAdInfo(maxAd))
			DGAdHandler.getAdManagerListener().onUserRewarded(dgMaxRewardVideo.createDGAdInfo(maxAd),DGAdReward(maxReward.label,maxReward.amount))
		}

	}

	/**
	 * Reports revenue 500 ms later on the main thread, with isLog true so a missing AdMob price is
	 * logged.
	 */
	private class MyMaxAdRevenueListener(private val dgMaxRewardVideo: DGMaxRewardVideo):MaxAdRevenueListener{
		override fun onAdRevenuePaid(maxAd: MaxAd) {
			DGAdHandler.postInMain({
				DGAdHandler.getAdRevenueListener().onAdRevenuePaid(dgMaxRewardVideo.createDGAdInfo(maxAd,true))
			},500L)

		}

	}

	/**
	 * For an AdMob ad with no paid-event revenue, a positive configured price replaces the eCPM,
	 * e.g. a price of 12.0 gives ecpm 12.0 and revenue 0.012.
	 */
	fun createDGAdInfo(maxAd: MaxAd, isLog: Boolean = false):DGAdInfo{
		val dgAdInfo = MaxUtils.createAdInfo(
			maxAd,
			token,
			DGAdType.RewardedVideo,
			transId,
			revenueValue,
			revenueCurrency,
			revenueSource,
			cacheTime
		)
		if (revenueValue <= 0 && DGAdPlatform.Admob == dgAdInfo.platform) {
			val price = getPrice(maxAd.networkPlacement)
			if (price > 0) {
				dgAdInfo.ecpm = price
				dgAdInfo.revenue = price * 0.001
				if (isLog) {
					DGAdLog.e(TAG,"admob 激励获取不到真实收入!")
				}
			}
		}

		return dgAdInfo
	}

	/**
	 * Looks up the price by MAX network placement, returning 0.0 when the placement is not in the
	 * map, which leaves the MAX values in place.
	 */
	private fun getPrice(placementId: String): Double {
		return admobPlatformPriceMap.get(placementId)?: 0.0
	}

}
