/*
 * Manages a set of MAX interstitial units built from one parsed config. It loads them either all
 * at once (parallel) or one after another through a shared cursor (sequential). The units report
 * back through the DGMaxListener callbacks, which record loaded ads, schedule delayed retries
 * after load failures using fetchDelayMillis, and reload right after an ad is hidden or fails to
 * display. show picks the unit whose transId matches the caller's transaction id. Loading can be
 * held back until a router event fires.
 */
package com.melteno.strategy.max.placement

import android.app.Activity
import android.util.ArrayMap
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGRouter
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.strategy.max.parse.MaxInterstitialParse
import com.melteno.strategy.max.strategy.DGMaxInterstitial
import java.util.concurrent.TimeUnit

class DGMaxInterstitialPlacement : DGMaxPlacement, DGMaxListener {

    companion object {
        private const val TAG = "DGMaxInterstitialPlacement"
    }

    private val maxInterstitialConfig: MaxInterstitialParse
    private val dgMaxInterstitialList by lazy { ArrayList<DGMaxInterstitial>() }
    private val isNeedWaitInHouse: Boolean
    /**
     * In sequential mode, the index of the next unit to load; fetchCursor advances it and wraps it
     * to 0 once it passes the last unit.
     */
    private var cursor = 0
    private val cacheAdMap by lazy { ArrayMap<BaseStrategy<*>, DGAdInfo>() }
    private val isParallel by lazy { maxInterstitialConfig.isParallel }
    /**
     * Parallel mode keeps one failure counter per unit; sequential mode keeps a single counter
     * that only grows when a whole round of units has failed.
     */
    private val retryAttemptArray: IntArray

    constructor(
        activity: Activity,
        maxInterstitialConfig: MaxInterstitialParse,
        isNeedWaitInHouse: Boolean,
    ) {
        this.maxInterstitialConfig = maxInterstitialConfig
        this.isNeedWaitInHouse = isNeedWaitInHouse

        DGAdLog.d(TAG, "Max 插屏当前是否是并行: $isParallel")
        DebugDataStatistic.setIsInterParallel(isParallel)
        // isParallel is first read on the line above, so the lazy value is already settled here.
        retryAttemptArray = if (isParallel) IntArray(maxInterstitialConfig.unitId.size) else IntArray(1)

        for (index in maxInterstitialConfig.unitId.indices) {
            val admobUnitId = maxInterstitialConfig.unitId[index]
            // The Amazon id is paired by position, and it is null when the Amazon list is shorter
            // than the unit list.
            val amazonUnitId = if (maxInterstitialConfig.isVideo) {
                if (index < maxInterstitialConfig.amazonVideoUnitId.size) maxInterstitialConfig.amazonVideoUnitId[index] else null
            } else {
                if (index < maxInterstitialConfig.amazonUnitId.size) maxInterstitialConfig.amazonUnitId[index] else null
            }
            val requestStartDelay = maxInterstitialConfig.requestStartDelay.let {
                // Sequential mode always uses entry 0, and parallel units without their own entry
                // also fall back to it, so the list must not be empty.
                if (index < it.size && isParallel) it[index] else it[0]
            }
            dgMaxInterstitialList.add(
                DGMaxInterstitial(
                    activity,
                    admobUnitId,
                    amazonUnitId,
                    maxInterstitialConfig.isVideo,
                    requestStartDelay,
                    maxInterstitialConfig.admobPlatformPrices,
                    this,
                )
            )
        }

    }

    override fun loadAd() {
        if (isNeedWaitInHouse) {
            DGAdLog.d(TAG, "Max 插屏需要等待 InHouse")
            // The observer removes itself after its first call, so a later router event does not
            // start a second load.
            DGRouter.addObserver(
                key = "max_fs_start_router",
                observer = {
                    load()
                    DGRouter.removeObserver("max_fs_start_router")
                }
            )
        } else {
            load()
        }
    }

    private fun load() {
        if (isParallel) {
            dgMaxInterstitialList.forEach {
                it.load(isFirstLoad = true)
            }
        } else dgMaxInterstitialList[fetchCursor(index = 0)].load(true)
    }


    override fun show(token: String, adPlatform: Long?, transactionId: String?) {
        if (transactionId == null) {
            DGAdLog.e(TAG, "transactionId 不可为空, 展示失败")
            DGAdHandler.adManagerListener.onAdDisplayFailed(DGAdInfo())
            return
        }
        // Only the first unit with a matching transId is used. If it has no cache and no maxAd, no
        // failure callback is sent.
        for (strategy in dgMaxInterstitialList) {
            if (strategy.transId != transactionId) continue

            if (strategy.hasCache()) {
                strategy.showAd(token, adPlatform)
            } else {
                DGAdLog.e(TAG, "当前 transactionId 对应的广告未准备好")
                strategy.maxAd?.let {
                    DGAdHandler.adManagerListener.onAdDisplayFailed(strategy.createDGAdInfo(it))
                }
            }
            return
        }
        DGAdLog.e(TAG, "transactionId 未找到, 展示失败")
        DGAdHandler.adManagerListener.onAdDisplayFailed(DGAdInfo())
    }

    override fun pause() {
        DGAdLog.d(TAG, "max 插屏无需暂停")
    }

    override fun resume() {
        DGAdLog.d(TAG, "max 插屏无需恢复")
    }

    override fun disableAd() {
        dgMaxInterstitialList.forEach { it.disableAd() }
    }

    private fun fetchCursor(index: Int): Int {
        if (isParallel) return index
        val cursorTemp = if (cursor >= dgMaxInterstitialList.size) 0.also { cursor = 0 } else cursor
        cursor++
        DGAdLog.d(TAG, "Max 插屏当前游标:$cursorTemp")
        return cursorTemp
    }

    private fun cleanCursor() {
        if (isParallel) return
        DGAdLog.d(TAG, "Max 插屏游标清零")
        cursor = 0
    }

    private fun fetchDelayMillis(index: Int): Long {
        return if (maxInterstitialConfig.isParallel) {
            // indexOf returns -1 for a strategy not in the list, which lands here with the fixed
            // 10 s delay.
            if (index >= retryAttemptArray.size || index < 0) {
                DGAdLog.e(
                    TAG,
                    "index:$index size:${retryAttemptArray.size} index 对应不上失,败延迟时间:10s"
                )
                TimeUnit.SECONDS.toMillis(10L)
            } else {
                // Each unit counts its failures since its last load. Attempt n uses interval entry
                // n - 1, capped at the last entry. For example, [5, 10, 30] gives 5, 10, 30, 30 s.
                ++retryAttemptArray[index]
                val delayMillis = maxInterstitialConfig.let {
                    // Units beyond the configured intervals reuse the last interval list
                    val interval = if (it.requestInterval.size <= index) {
                        it.requestInterval.last()
                    } else {
                        it.requestInterval[index]
                    }
                    val i = retryAttemptArray[index] - 1
                    val intervalIndex = if (i >= 0) {
                        i.coerceAtMost(interval.size - 1)
                    } else {
                        // This branch runs only when the counter is not positive after the
                        // increment; it then uses the longest, last entry.
                        interval.size - 1
                    }
                    TimeUnit.SECONDS.toMillis(interval[intervalIndex].toLong())
                }
                DGAdLog.d(
                    TAG,
                    "${maxInterstitialConfig.unitId[index]} 失败延迟时间:$delayMillis"
                )
                delayMillis
            }
        } else {
            // The cursor already points past the failed unit, because fetchDelayMillis runs when
            // the retry is posted, before the posted lambda calls fetchCursor. With 3 units and
            // requestInsideInterval [2, 4]: unit 0 fails at cursor 1 and waits 2 s; unit 1 fails
            // at cursor 2 and waits 4 s; unit 2 fails at cursor 3, so the round-wide branch below
            // is used.
            if (cursor < dgMaxInterstitialList.size) {
                val delayMillis = maxInterstitialConfig.requestInsideInterval.let {
                    if (it.size < cursor)
                        TimeUnit.SECONDS.toMillis(it[it.size - 1].toLong())
                    else
                        TimeUnit.SECONDS.toMillis(it[cursor - 1].toLong())
                }
                DGAdLog.d(
                    TAG,
                    "${maxInterstitialConfig.unitId[index]} 失败延迟时间:$delayMillis"
                )
                delayMillis
            } else {
                // The whole round failed, so backoff steps through requestInterval[0]. An empty
                // list gives 50 s. The posted load then wraps the cursor and starts again at unit
                // 0.
                ++retryAttemptArray[0]
                val delayMillis = maxInterstitialConfig.let {
                    val interval = maxInterstitialConfig.requestInterval[0]
                    if (interval.isNotEmpty()) {
                        val intervalIndex = (retryAttemptArray[0] - 1).coerceAtMost(interval.size - 1)
                        TimeUnit.SECONDS.toMillis(interval[intervalIndex].toLong())
                    } else
                        TimeUnit.SECONDS.toMillis(50L)
                }
                DGAdLog.d(
                    TAG,
                    "${maxInterstitialConfig.unitId[index]} 失败延迟时间:$delayMillis"
                )
                delayMillis
            }
        }
    }

    override fun onAdLoaded(dgAdInfo: DGAdInfo, strategy: BaseStrategy<*>) = try {
        // In parallel mode, indexOf returns -1 for an unknown strategy; the write then throws and
        // the catch below swallows it.
        cacheAdMap[strategy] = dgAdInfo
        // A successful load restarts the next sequential round from the first unit, and the
        // failure backoff from the first interval.
        cleanCursor()
        retryAttemptArray[if (isParallel) dgMaxInterstitialList.indexOf(strategy) else 0] = 0
    } catch (e: Exception) {
        e.printStackTrace()
    }

    override fun onAdLoadFailed(strategy: BaseStrategy<*>) = try {
        val index = dgMaxInterstitialList.indexOf(strategy)
        // The delay is computed now, but the unit index is chosen only when the posted task runs.
        // In parallel mode fetchCursor returns the failed unit's own index, so each unit retries
        // itself.
        DGAdHandler.postInMain({
            dgMaxInterstitialList[fetchCursor(index)].load(false)
        }, fetchDelayMillis(index))
    } catch (e: Exception) {
        e.printStackTrace()
    }

    override fun onAdDisplayFailed(strategy: BaseStrategy<*>) = try {
        val index = dgMaxInterstitialList.indexOf(strategy)
        // This reloads at once, with no delay. In sequential mode it takes the next cursor unit
        // rather than the one that failed.
        dgMaxInterstitialList[fetchCursor(index)].load(false)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    override fun onAdDisplayed() = Unit

    override fun onAdHidden(strategy: BaseStrategy<*>) = try {
        val index = dgMaxInterstitialList.indexOf(strategy)
        // After a successful load, cleanCursor set the cursor to 0, so in sequential mode hiding
        // an ad reloads unit 0 and moves the cursor to 1.
        dgMaxInterstitialList[fetchCursor(index)].load(false)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    override fun onAdClicked() = Unit

}
