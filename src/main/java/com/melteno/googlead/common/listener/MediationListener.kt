/*
 * The contract each mediation helper implements for DGAdMediationManager.
 */
package com.melteno.googlead.common.listener

import android.app.Activity
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdType
import org.json.JSONObject

/**
 * One mediation (Max, InHouse) as the manager drives it.
 */
interface MediationListener {
    fun init(activity: Activity, jsonObject: JSONObject, globalConfig: JSONObject, allMediation: ArrayList<String>)
    fun show(token: String, adPlatform: Long?, adType: DGAdType, transactionId: String?)
    fun setBannerPosition(isTop: Boolean)
    fun pause()
    fun resume()
    fun hideBanner()
    fun disableAd(adType: DGAdType)
    /**
     * The manager routes shows by comparing this value, so each implementation must return its own
     * distinct DGAdMedian.
     */
    fun getMediation(): DGAdMedian
}
