/*
 * Runs one DGMaxBanner per configured unit and keeps a cursor on the one that may be shown. Both
 * show and loadAd have to happen, in either order, before a banner is asked to show. Load failures
 * come back through the DGMaxListener callbacks, which schedule the rotation on the main thread.
 * isVisible gates both the delayed rotation and resume, so hiding or disabling stops the cycle.
 */
package com.melteno.strategy.max.placement

import android.app.Activity
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.strategy.max.parse.MaxBannerParse
import com.melteno.strategy.max.strategy.DGMaxBanner
import java.util.concurrent.TimeUnit

/**
 * The Max banner: one unit is on screen at a time. A banner loads when it is first shown; after a
 * failed load the next unit takes its place (the same unit when there is only one), after the
 * delay requestInterval[0] gives for that failure in a row.
 */
class DGMaxBannerPlacement(activity: Activity, private val bannerConfig: MaxBannerParse) : DGMaxPlacement(), DGMaxListener {

    companion object {
        private const val TAG = "DGMaxBannerPlacement"
    }

    /**
     * Each banner gets the Amazon ids at its own index, or null when those lists are shorter; a
     * missing start delay falls back to the first one, which MaxAdParse always supplies.
     */
    private val banners = bannerConfig.unitId.mapIndexed { index, unitId ->
        DGMaxBanner(
            activity,
            unitId,
            bannerConfig.amazonPadUnitId.getOrNull(index),
            bannerConfig.amazonUnitId.getOrNull(index),
            bannerConfig.requestStartDelay.getOrElse(index) { bannerConfig.requestStartDelay[0] },
            bannerConfig.admobPlatformPrices,
            bannerConfig.unitId.size == 1,
            this,
        )
    }
    private var cursor = 0
    private var token = ""
    private var isVisible = false
    // Shows asked for before loadAd wait for it, so the banner loads once.
    private var isStarted = false
    private var retryAttempt = 0

    override fun loadAd() {
        isStarted = true
        if (isVisible) banners.getOrNull(cursor)?.showAd(token, null)
    }

    override fun show(token: String, adPlatform: Long?, transactionId: String?) {
        this.token = token
        isVisible = true
        // adPlatform reaches only this show; rotations and the show from loadAd pass null.
        if (isStarted) banners.getOrNull(cursor)?.showAd(token, adPlatform)
    }

    override fun hideBanner() {
        isVisible = false
        banners.forEach { it.hideBanner() }
    }

    override fun setBannerPosition(isTop: Boolean) {
        banners.forEach { it.setBannerPosition(isTop) }
    }

    override fun pause() {
        banners.forEach { it.pause() }
    }

    override fun resume() {
        // Only the current unit resumes, and only while the banner should be visible, whereas
        // pause reaches every unit.
        if (isVisible) banners.getOrNull(cursor)?.resume()
    }

    override fun disableAd() {
        isVisible = false
        banners.forEach { it.disableAd() }
    }

    override fun onAdLoaded(dgAdInfo: DGAdInfo, strategy: BaseStrategy<*>) {
        // A success restarts the delay schedule at its first entry.
        retryAttempt = 0
    }

    override fun onAdLoadFailed(strategy: BaseStrategy<*>) {
        val interval = bannerConfig.requestInterval[0]
        // With requestInterval[0] = [5, 15], failures in a row wait 5 s, then 15 s, then 15 s for
        // every later one. An empty list makes the index -1, getOrNull returns null, and the wait
        // is 10 s.
        val seconds = interval.getOrNull(retryAttempt.coerceAtMost(interval.size - 1)) ?: 10
        retryAttempt++
        DGAdLog.d(TAG, "Max banner 失败延迟时间:${seconds}s")
        DGAdHandler.postInMain({
            // A retry does nothing if its banner was hidden meanwhile or no longer holds the
            // cursor.
            if (isVisible && banners[cursor] == strategy) {
                if (banners.size > 1) {
                    strategy.hideBanner()
                    cursor = (cursor + 1) % banners.size
                    banners[cursor].showAd(token, null)
                } else strategy.load(false)
            }
        }, TimeUnit.SECONDS.toMillis(seconds.toLong()))
    }

    override fun onAdDisplayFailed(strategy: BaseStrategy<*>) = Unit

    override fun onAdDisplayed() = Unit

    override fun onAdHidden(strategy: BaseStrategy<*>) = Unit

    override fun onAdClicked() = Unit
}
