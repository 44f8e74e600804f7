/*
 * Keeps a set of MAX rewarded-video units loaded, one DGMaxRewardVideo per configured unit ID,
 * either all at once (parallel) or one at a time in rotation (serial). Each unit reports back
 * through the DGMaxRewardListener callbacks, and those callbacks drive the reload loop. A failed
 * load schedules the next attempt on the main thread after a backoff delay, while a hidden or
 * failed-to-show ad triggers an immediate reload. The shared state is the serial cursor and the
 * failure counters, and a successful load resets both.
 */
package com.melteno.strategy.max.placement

import android.app.Activity

import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGRouter
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.strategy.max.parse.MaxRewardVideoParse
import com.melteno.strategy.max.strategy.DGMaxRewardVideo

import java.util.concurrent.TimeUnit

/**
 * des: max 激励槽位
 **/
class DGMaxRewardVideoPlacement(
    activity: Activity,
    private val maxRewardVideoConfig: MaxRewardVideoParse,
    private val isNeedWaitInHouse: Boolean
) : DGMaxPlacement(),
    DGMaxRewardListener {

    /**
     * Units are kept in config order, so a unit's position here matches its index in unitId,
     * amazonUnitId, requestStartDelay and requestInterval.
     */
    private val dgMaxRewardVideoList: ArrayList<DGMaxRewardVideo> by lazy { ArrayList() }
    private val isParallel: Boolean by lazy { maxRewardVideoConfig.isParallel() }
    /**
     * Used only in serial mode: the index of the next unit fetchCursor hands out, which is one
     * past the unit it last returned.
     */
    private var cursor = 0
    /**
     * Consecutive load-failure counts that step through the backoff intervals. Parallel mode keeps
     * one slot per unit, and serial mode keeps a single slot counting failed full rounds.
     */
    private var retryAttemptArray: IntArray

    init {
        DGAdLog.d(TAG, "Max 激励当前是否是并行: $isParallel")
        DebugDataStatistic.setIsRewardParallel(isParallel)
        retryAttemptArray = if (isParallel) IntArray(maxRewardVideoConfig.unitId.size)
        else IntArray(1)
        repeat(maxRewardVideoConfig.unitId.size) { index ->
            val unitId = maxRewardVideoConfig.unitId[index]
            // Amazon unit IDs are paired by position, and units beyond the end of the Amazon list
            // get null.
            val amazonUnitId =
                if (index < maxRewardVideoConfig.amazonUnitId.size) maxRewardVideoConfig.amazonUnitId[index] else null
            val requestStartDelays = maxRewardVideoConfig.requestStartDelay
            // Serial mode always uses the first start delay, while parallel units take their own
            // delay when one is configured.
            val requestStartDelay =
                if (index < requestStartDelays.size && isParallel) requestStartDelays[index] else requestStartDelays[0]
            dgMaxRewardVideoList.add(
                DGMaxRewardVideo(
                    activity,
                    unitId,
                    amazonUnitId,
                    requestStartDelay,
                    maxRewardVideoConfig.getAdmobPlatformPrices(),
                    this
                )
            )
        }
    }

    override fun loadAd() {
        if (isNeedWaitInHouse) {
            DGAdLog.d(TAG, "Max 激励需要等待 InHouse")
            // The observer removes itself after its first callback, so this initial load runs
            // once.
            DGRouter.addObserver("max_rv_start_router") {
                load()
                DGRouter.removeObserver("max_rv_start_router")
            }
        } else load()
    }

    private fun load() {
        if (isParallel) dgMaxRewardVideoList.forEach { it.load(true) }
        else {
            // In serial mode fetchCursor ignores its argument. From a fresh cursor this loads unit
            // 0 and leaves the cursor at 1.
            dgMaxRewardVideoList[fetchCursor(0)].load(true)
        }
    }

    override fun show(
        token: String,
        adPlatform: Long?,
        transactionId: String?,
    ) {
        if (transactionId == null) {
            DGAdLog.e(TAG, "transactionId 不可为空, 展示失败")
            DGAdHandler.getAdManagerListener().onAdDisplayFailed(DGAdInfo())
            return
        }
        // Only the first unit with a matching transaction ID is used. If that unit has no cache
        // and no maxAd, no failure callback is sent.
        var isFound = false
        for (rewardVideo in dgMaxRewardVideoList) {
            if (rewardVideo.getTransId() != transactionId) continue
            isFound = true
            if (rewardVideo.hasCache()) rewardVideo.showAd(token, adPlatform)
            else {
                DGAdLog.e(TAG, "当前 transactionId 对应的广告未准备好")
                rewardVideo.maxAd?.let { maxAd ->
                    DGAdHandler.getAdManagerListener().onAdDisplayFailed(rewardVideo.createDGAdInfo(maxAd))
                }
            }
            break
        }
        if (!isFound) {
            DGAdLog.e(TAG, "transactionId 未找到, 展示失败")
            DGAdHandler.getAdManagerListener().onAdDisplayFailed(DGAdInfo())
        }
    }

    override fun pause() {
        DGAdLog.d(TAG, "max 插屏无需暂停")
    }

    override fun resume() {
        DGAdLog.d(TAG, "max 插屏无需恢复")
    }

    override fun disableAd() {
        dgMaxRewardVideoList.forEach { it.disableAd() }
    }

    /**
     * 获取游标
     */
    private fun fetchCursor(index: Int): Int {
        if (isParallel) {
            // In parallel mode the same unit that reported is reloaded, so its index passes
            // straight through.
            return index
        }
        // With three serial units, a cursor of 3 wraps to 0, returns 0 and leaves the cursor at 1.
        val ret = if (cursor >= dgMaxRewardVideoList.size) {
            cursor = 0
            0
        } else cursor
        cursor++
        DGAdLog.d(TAG, "Max 激励当前游标:$ret")
        return ret
    }

    /**
     * 清理游标
     */
    private fun cleanCursor() {
        if (isParallel) return
        DGAdLog.d(TAG, "Max 激励游标清零")
        cursor = 0
    }

    /**
     * 获取请求延迟时间
     */
    private fun fetchDelayMillis(index: Int): Long {
        if (isParallel) {
            // This check also catches -1, which indexOf returns for a strategy that is not in the
            // list.
            if (index >= retryAttemptArray.size || index < 0) {
                DGAdLog.e(
                    TAG,
                    "index:$index size:${retryAttemptArray.size} index 对应不上失,败延迟时间:10s"
                )
                return TimeUnit.SECONDS.toMillis(10)
            }
            retryAttemptArray[index] = retryAttemptArray[index] + 1
            // If fewer interval lists than units are configured, the extra units share the last
            // list.
            val requestIntervals = if (maxRewardVideoConfig.requestInterval.size <= index) {
                maxRewardVideoConfig.requestInterval.last()
            } else maxRewardVideoConfig.requestInterval[index]
            val attemptIndex = retryAttemptArray[index] - 1
            val intervalIndex = if (attemptIndex >= 0) attemptIndex.coerceAtMost(
                requestIntervals.size - 1
            ) else (requestIntervals.size - 1)
            // Parallel example: with intervals [5, 10, 30], failures one to four wait 5, 10, 30
            // and 30 seconds. A successful load resets the counter.
            val delayMillis = TimeUnit.SECONDS.toMillis(requestIntervals[intervalIndex].toLong())
            DGAdLog.d(TAG, "${maxRewardVideoConfig.unitId[index]} 失败延迟时间:$delayMillis")
            return delayMillis
        } else if (cursor < dgMaxRewardVideoList.size) {
            val requestIntervals = maxRewardVideoConfig.requestInsideInterval
            val delayMillis = if (requestIntervals.size < cursor) {
                TimeUnit.SECONDS.toMillis(requestIntervals[requestIntervals.size - 1].toLong())
            } else TimeUnit.SECONDS.toMillis(requestIntervals[cursor - 1].toLong())
            DGAdLog.d(TAG, "${maxRewardVideoConfig.unitId[index]} 失败延迟时间:$delayMillis")
            return delayMillis
        }
        // This runs when the last unit of a serial round failed, so the cursor equals the list
        // size. With requestInterval[0] = [5, 10], the first failed round waits 5 s and every
        // later round waits 10 s; an empty list waits 50 s.
        retryAttemptArray[0] = retryAttemptArray[0] + 1
        val requestIntervals = maxRewardVideoConfig.requestInterval[0]
        val delayMillis = if (requestIntervals.isNotEmpty()) {
            val intervalIndex = (retryAttemptArray[0] - 1).coerceAtMost(
                requestIntervals.size - 1
            )
            TimeUnit.SECONDS.toMillis(requestIntervals[intervalIndex].toLong())
        } else TimeUnit.SECONDS.toMillis(50)
        DGAdLog.d(TAG, "${maxRewardVideoConfig.unitId[index]} 失败延迟时间:$delayMillis")
        return delayMillis
    }

    override fun onRewardedVideoStarted() {
    }

    override fun onRewardedVideoCompleted() {
    }

    override fun onUserRewarded() {
    }

    override fun onAdDisplayed() {
    }

    override fun onAdHidden(strategy: BaseStrategy<*>) {
        try {
            val index = dgMaxRewardVideoList.indexOf(strategy)
            // In serial mode this loads whichever unit the cursor points at, which is not
            // necessarily the unit that was shown.
            dgMaxRewardVideoList[fetchCursor(index)].load(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAdClicked() {
    }

    override fun onAdLoaded(dgAdInfo: DGAdInfo, strategy: BaseStrategy<*>) {
        try {
            // A successful load restarts the next serial round at unit 0, and the failure backoff
            // at the first interval.
            cleanCursor()
            retryAttemptArray[if (isParallel) dgMaxRewardVideoList.indexOf(strategy) else 0] = 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAdLoadFailed(strategy: BaseStrategy<*>) {
        // Any exception here, such as an index error, is printed, and no reload is scheduled.
        try {
            val index = dgMaxRewardVideoList.indexOf(strategy)
            // The delay is computed immediately, but the cursor advances only when the posted
            // reload runs.
            DGAdHandler.postInMain({
                dgMaxRewardVideoList[fetchCursor(index)].load(false)
            }, fetchDelayMillis(index))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAdDisplayFailed(strategy: BaseStrategy<*>) {
        try {
            val index = dgMaxRewardVideoList.indexOf(strategy)
            // A display failure reloads at once, with no backoff, and leaves the failure counters
            // unchanged.
            dgMaxRewardVideoList[fetchCursor(index)].load(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "DGMaxRewardVideoPlacement"
    }
}
