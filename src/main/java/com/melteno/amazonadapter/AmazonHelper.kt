/*
 * Wraps the Amazon ad SDK's bid requests for interstitial, rewarded and banner slots, all gated by
 * a single registration step. initAmazon must run first: it registers the app id, sets the
 * mediation network, the MRAID versions and policy, and the test and logging flags from
 * DataTransferStation, and only then sets isSuccessInit. Each load method checks that flag, builds
 * a DTBAdRequest with one size and relays the SDK's success or failure to an AmazonCallback. Until
 * init succeeds, every load call fails at once with an INTERNAL_ERROR "no init" error and sends no
 * request.
 */
package com.melteno.amazonadapter

import android.content.Context
import android.text.TextUtils
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.melteno.googlead.common.model.DataTransferStation

object AmazonHelper {
    /**
     * Set only on the last line of initAmazon, so it stays false when the app id is null or empty,
     * and every load call then fails without a request.
     */
    private var isSuccessInit = false

    fun initAmazon(context: Context, appId: String?) {
        if (TextUtils.isEmpty(appId)) {
            // 没有设置反讯的appid，就不接入
            return
        }
        // The non-null assertion holds because the empty check above also returns on a null id.
        AdRegistration.getInstance(appId!!, context)
        AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
        val mraidVersions = arrayOf(
            "1.0",
            "2.0",
            "3.0"
        )
        AdRegistration.setMRAIDSupportedVersions(mraidVersions)
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        AdRegistration.enableTesting(DataTransferStation.isTestAdEnabled)
        AdRegistration.enableLogging(DataTransferStation.getSettings().isDebuggerEnabled)
        isSuccessInit = true
    }

    fun loadAmazonInterstitialAd(
        amazonUnitId: String,
        isVideoFormat: Boolean,
        callback: AmazonCallback
    ) {
        if (!isSuccessInit) {
            val adError = AdError(AdError.ErrorCode.INTERNAL_ERROR, "no init")
            callback.onFailure(adError)
            return
        }
        val adRequest = DTBAdRequest()
        // Video interstitials ask for a fixed 320x480 video size under the unit id; otherwise the
        // SDK's interstitial size is used.
        if (isVideoFormat) {
            // 新的用VideoAdSize()，老的会采用之前的Instl
            adRequest.setSizes(DTBAdSize.DTBVideo(320, 480, amazonUnitId))
        } else {
            adRequest.setSizes(DTBAdSize.DTBInterstitialAdSize(amazonUnitId))
        }
        adRequest.loadAd(object : DTBAdCallback {
            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                callback.onSuccess(dtbAdResponse)
            }

            override fun onFailure(adError: AdError) {
                callback.onFailure(adError)
            }
        })
    }

    fun loadAmazonRewardAd(amazonUnitId: String, callback: AmazonCallback) {
        if (!isSuccessInit) {
            val adError = AdError(AdError.ErrorCode.INTERNAL_ERROR, "no init")
            callback.onFailure(adError)
            return
        }
        val adRequest = DTBAdRequest()
        // Rewarded requests always use the same fixed 320x480 video size as video interstitials.
        adRequest.setSizes(DTBAdSize.DTBVideo(320, 480, amazonUnitId))
        adRequest.loadAd(object : DTBAdCallback {
            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                callback.onSuccess(dtbAdResponse)
            }

            override fun onFailure(adError: AdError) {
                callback.onFailure(adError)
            }
        })
    }

    fun loadAmazonBannerAd(
        amazonAdSlotId: String,
        width: Int,
        height: Int,
        callback: AmazonCallback
    ) {
        if (!isSuccessInit) {
            val adError = AdError(AdError.ErrorCode.INTERNAL_ERROR, "no init")
            callback.onFailure(adError)
            return
        }
        val adRequest = DTBAdRequest()
        // The caller's width and height go straight into the size with no check, so 320 and 50
        // request a 320x50 slot.
        adRequest.setSizes(DTBAdSize(width, height, amazonAdSlotId))
        adRequest.loadAd(object : DTBAdCallback {
            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                callback.onSuccess(dtbAdResponse)
            }

            override fun onFailure(adError: AdError) {
                callback.onFailure(adError)
            }
        })
    }

    /**
     * The wrappers in this object always pass the object they were given.
     */
    interface AmazonCallback {
        fun onSuccess(dtbAdResponse: DTBAdResponse)
        fun onFailure(adError: AdError)
    }
}
