/*
 * Loads and shows InHouse full-screen ads through Google Mobile Ads. A subclass supplies requestAd
 * and showAd and returns load results through onLoaded and onLoadFailed. Every first load, retry
 * and reload passes through load, which checks, in order, whether the placement is destroyed,
 * loading is enabled, the unit is in flight, and the placement is paused. Loaded ads go into the
 * DGAdCacheDataBase singleton shared by all placements, and showAdapter does not touch that cache.
 * setToken should come before enableCache, because each DGAdInfo copies the token when it is
 * created.
 */
package com.melteno.strategy.inhouse.placement

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DGRouter
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.strategy.inhouse.internal.DGAdAdapter
import com.melteno.strategy.inhouse.internal.DGAdCacheDataBase
import com.melteno.strategy.inhouse.listener.DGAdPlacementListener
import com.melteno.strategy.inhouse.util.DGAdUtils
import java.util.UUID

/**
 * One ad type's Google Mobile Ads units. Once caching is enabled every unit loads; each loaded ad goes to
 * DGAdCacheDataBase, a failed load is retried after RETRY_DELAY_MILLIS, and a unit loads again after its ad
 * is shown. When every unit has ended its first load, [routerKey] is posted so MAX placements waiting on
 * InHouse start.
 */
abstract class DGAdPlacement(unitIds: List<String>?, protected val listener: DGAdPlacementListener) {

    abstract val adtype: DGAdType

    protected abstract val routerKey: String

    /**
     * A null config becomes an empty list, so enableCache posts the router at once.
     */
    private val unitIds: List<String> = unitIds ?: emptyList()
    /**
     * Holds at most one in-flight request per unit; an entry is removed only in onLoaded or
     * onLoadFailed.
     */
    private val loadingUnits = HashSet<String>()
    // Loads that came due while paused; resume starts them.
    private val waitingUnits = LinkedHashSet<String>()
    /**
     * A set, so a unit id listed twice needs only one ending to finish the first round.
     */
    private val firstRoundUnits = HashSet<String>(this.unitIds)
    private var token = ""
    private var isCacheEnabled = false
    private var isPause = false
    private var isDestroyed = false
    /**
     * Ensures routerKey is posted at most once per placement, whichever path reaches postRouter
     * first.
     */
    private var isRouterPosted = false

    /** Starts the Google Mobile Ads load of [unitId]; the result goes to [onLoaded] / [onLoadFailed]. */
    protected abstract fun requestAd(context: Context, unitId: String)

    /** Shows [ad] with the given callbacks attached. */
    protected abstract fun showAd(
        activity: Activity,
        ad: Any,
        adInfo: DGAdInfo,
        callback: FullScreenContentCallback,
        paidEventListener: OnPaidEventListener,
    )

    fun setToken(token: String) {
        this.token = token
    }

    /**
     * Turning loading off blocks new loads only; requests already in flight still finish and cache
     * their ads.
     */
    fun enableCache(enable: Boolean) {
        isCacheEnabled = enable
        if (!enable || isDestroyed) return
        // With no units no load can ever end, so the first round counts as finished right away.
        if (unitIds.isEmpty()) postRouter()
        unitIds.forEach { load(it) }
    }

    /**
     * Before showing, the ad is stamped with the current token. Dismissal or failure reloads the
     * unit to replace the used ad. With no activity, failure is reported at once and the unit
     * reloads, and the ad itself is not shown.
     */
    fun showAdapter(adapter: DGAdAdapter) {
        val adInfo = adapter.adInfo
        adInfo.token = token
        // The unit id is never null for ads created by onLoaded, so the fallback only matters for
        // other adapters.
        val unitId = adInfo.unitId ?: ""
        val activity = DGAdUtils.getActivity()
        if (activity == null) {
            DGAdLog.e(TAG, "InHouse 展示失败, activity 为空")
            listener.onPlacementDisplayFailed(this, adInfo)
            load(unitId)
            return
        }
        val callback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                listener.onPlacementDisplayed(this@DGAdPlacement, adInfo)
                onDisplayed(adInfo)
            }

            override fun onAdClicked() {
                listener.onPlacementClicked(this@DGAdPlacement, adInfo)
            }

            override fun onAdDismissedFullScreenContent() {
                listener.onPlacementHidden(this@DGAdPlacement, adInfo)
                // The unit left loadingUnits when its ad loaded, so this reload goes ahead unless
                // the placement is paused, disabled or destroyed.
                load(unitId)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                DGAdLog.e(TAG, "InHouse 展示失败 $unitId code:${adError.code} message:${adError.message}")
                listener.onPlacementDisplayFailed(this@DGAdPlacement, adInfo)
                load(unitId)
            }
        }
        val paidEventListener = OnPaidEventListener { adValue ->
            // valueMicros is the value of this one impression: micros / 1000 is the eCPM.
            adInfo.ecpm = adValue.valueMicros / 1000.0
            // For example, valueMicros 2,500 gives ecpm 2.5 and revenue 0.0025.
            adInfo.revenue = adValue.valueMicros / 1_000_000.0
            adInfo.currency = adValue.currencyCode
            // Any other precision type, including unknown, is reported as "undefined".
            adInfo.precision = when (adValue.precisionType) {
                AdValue.PRECISE -> "exact"
                AdValue.ESTIMATED -> "estimated"
                AdValue.PUBLISHER_PROVIDED -> "publisher_defined"
                else -> "undefined"
            }
            adInfo.revenueSource = "Admob"
            listener.onPlacementRevenuePaid(this@DGAdPlacement, adInfo)
        }
        showAd(activity, adapter.ad, adInfo, callback, paidEventListener)
    }

    /** Called when the ad's full-screen content shows. */
    protected open fun onDisplayed(adInfo: DGAdInfo) = Unit

    /**
     * Only loads that start later are held; requests already running still finish.
     */
    fun pause() {
        isPause = true
    }

    fun resume() {
        isPause = false
        // The set is copied and emptied first, so each waiting unit loads once in the order it
        // came due.
        val units = ArrayList(waitingUnits)
        waitingUnits.clear()
        units.forEach { load(it) }
    }

    /** Stops loading and drops this type's cached ads, so none of them is shown any more. */
    fun destroy() {
        // Requests still in flight return to onLoaded or onLoadFailed, and both stop at the
        // isDestroyed check; pending retries stop in load.
        isDestroyed = true
        isCacheEnabled = false
        waitingUnits.clear()
        val cache = DGAdCacheDataBase.getInstance()
        // Removes every cached ad of this type, including ads that another placement of the same
        // type loaded.
        cache.get(adtype).forEach { cache.remove(it) }
    }

    private fun load(unitId: String) {
        // A unit already in flight is skipped, so a retry or reload cannot start a second request
        // for it.
        if (isDestroyed || !isCacheEnabled || unitId in loadingUnits) return
        // Without a context the load is dropped: it is neither queued nor retried.
        val context = DGAdUtils.getContext() ?: return
        if (isPause) {
            // Queued rather than dropped, so resume can start it.
            waitingUnits.add(unitId)
            return
        }
        loadingUnits.add(unitId)
        listener.onAdStartLoad(adtype, "InHouse")
        requestAd(context, unitId)
    }

    protected fun onLoaded(unitId: String, ad: Any) {
        // The in-flight entry is cleared before the destroyed check, so the set never keeps stale
        // units.
        loadingUnits.remove(unitId)
        if (isDestroyed) return
        val adInfo = createAdInfo(unitId).apply {
            // Every loaded ad gets its own random transactionId, so two ads from the same unit can
            // be told apart.
            transactionId = UUID.randomUUID().toString()
            platform = DGAdPlatform.Admob
            networkName = "AdMob"
            cacheTime = System.currentTimeMillis()
        }
        DGAdCacheDataBase.getInstance().add(DGAdAdapter(adInfo, ad))
        listener.onPlacementLoaded(this, adInfo)
        // Called after the listener, so the loaded event is delivered before any router post.
        endFirstLoad(unitId)
    }

    protected fun onLoadFailed(unitId: String, adError: AdError) {
        loadingUnits.remove(unitId)
        if (isDestroyed) return
        DGAdLog.e(TAG, "InHouse 加载失败 $unitId code:${adError.code} message:${adError.message}")
        listener.onPlacementLoadFailed(this, createAdInfo(unitId))
        // A failed load also ends the unit's first round. With units A and B, if A loads and B
        // fails, the router posts when B's failure arrives.
        endFirstLoad(unitId)
        // The retry runs on the main thread after RETRY_DELAY_MILLIS, and load checks the pause,
        // enabled and destroyed state again at that time.
        DGAdHandler.postInMain({ load(unitId) }, RETRY_DELAY_MILLIS)
    }

    private fun createAdInfo(unitId: String) = DGAdInfo().apply {
        this.unitId = unitId
        adMedian = DGAdMedian.InHouse
        adType = adtype
        // The token is copied now; showAdapter overwrites it with the token current at show time.
        token = this@DGAdPlacement.token
    }

    private fun endFirstLoad(unitId: String) {
        // remove returns false for units already taken out, so later reloads never post again.
        if (firstRoundUnits.remove(unitId) && firstRoundUnits.isEmpty()) postRouter()
    }

    private fun postRouter() {
        if (isRouterPosted) return
        isRouterPosted = true
        // The value is null, but DGRouter still records it, so an observer added later is called
        // at once.
        DGRouter.postValue(routerKey, null)
    }

    companion object {
        private const val TAG = "DGAdPlacement"
        const val RETRY_DELAY_MILLIS = 10_000L
    }
}
