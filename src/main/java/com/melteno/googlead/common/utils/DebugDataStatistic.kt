/*
 * Collects debug-only ad statistics for the banner, interstitial and rewarded video slots and
 * writes them to the log as one text report at set times. Callers record loaded ads, load requests
 * and shows through the add methods, and set the config text and the parallel flags through the
 * setters; each of these returns at once unless the debugger setting from DataTransferStation is
 * on. start launches a one-minute Timer whose task counts ticks and calls dealData at the
 * checkpoint ticks. dealData groups the loaded ads by platform with dealPlatformList and prints
 * every recorded list. The lists are only ever appended to, and the add methods and dealData share
 * this object's lock.
 */
package com.melteno.googlead.common.utils

import android.app.Activity
import android.util.ArrayMap
import android.widget.Toast
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Timer
import java.util.TimerTask

object DebugDataStatistic {

    /**
     * Each start cancels the previous Timer and replaces it, along with its task.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    /**
     * Incremented on every tick, including the immediate first one, and used only for the
     * remaining-minutes log line; after three ticks it is 3, so the line shows 117.
     */
    var countDownTime = 0

    /**
     * twoHour and oneHour are tick counts compared with times; with the one-minute period they are
     * minutes, and twoHour is also the base of the countdown.
     */
    private const val twoHour = 120

    private const val oneHour = 60

    /**
     * Tick counter that decides when `dealData` runs; the checkpoints are `fiveM`, `fifteenM`,
     * `oneHour` and `twoHour`, in ticks (minutes).
     */
    var times = 0

    /**
     * fiveM and fifteenM are public and are read by the when on every tick, so a change moves
     * those checkpoints from the next tick on.
     */
    var fiveM = 5

    var fifteenM = 15

    /**
     * Only dealData uses this formatter, and dealData holds the object lock, so SimpleDateFormat,
     * which is not thread-safe, is never used by two calls at once.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    private var activity: WeakReference<Activity>? = null

    /**
     * Printed verbatim at the top of the report; a null value is appended as the text "null".
     */
    private var adConfig: String? = ""

    private var isStart = false

    /**
     * These two flags only choose the heading (并行 or 串行) for the interstitial and rewarded request
     * sections; the same list is printed either way.
     */
    private var isInterParallel = false

    private var isRewardParallel = false

    // 记录各个广告位加载成功缓存的数据
    private val bannerLoadedList by lazy { ArrayList<DGAdInfo>() }

    /**
     * The three loaded lists are created on first use by a synchronized lazy and hold ads in the
     * order they were recorded; dealData prints them grouped by platform.
     */
    private val interLoadedList by lazy { ArrayList<DGAdInfo>() }

    private val rewardLoadedList by lazy { ArrayList<DGAdInfo>() }

    // 各个广告位的请求次数、时间、最终加载是否成功
    private val bannerRequestList by lazy { ArrayList<DebugStartData>() }

    /**
     * The request lists keep each DebugStartData as it was at the time of the add; dealData prints
     * them in insertion order.
     */
    private val interRequestList by lazy { ArrayList<DebugStartData>() }

    private val rewardRequestList by lazy { ArrayList<DebugStartData>() }

    // 记录各个广告位的展示数据
    private val bannerShowList by lazy { ArrayList<DGAdInfo>() }

    /**
     * The show lists are filled only by addShow, which sorts each ad by its adType.
     */
    private val interShowList by lazy { ArrayList<DGAdInfo>() }

    private val rewardShowList by lazy { ArrayList<DGAdInfo>() }


    /**
     * Does nothing unless the debugger setting is on. It shows a Toast, so the caller must be on a
     * thread that can show one, such as the UI thread.
     */
    fun start(activity: Activity) {
        if (! DataTransferStation.getSettings().isDebuggerEnabled) {
            return
        }

        Toast.makeText(activity, "数据统计已开启", Toast.LENGTH_SHORT).show()

        this.activity = WeakReference(activity)

        isStart = true

        // A start again (a new init) replaces the running timer, so only one timer reports.
        timer?.cancel()
        // A new Timer starts its own background thread, so the task and every dealData call run
        // off the caller's thread.
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                countDownTime ++
                DGAdLog.d("Debug", "debug 统计, 两小时倒计时, 还剩 ${twoHour - countDownTime} 分钟")

                // `times` is compared before it is incremented, so the first tick (at start)
                // checks 0. With the one-minute period, the report runs on the ticks at minutes 5,
                // 15, 60 and 120 after start. Only the first matching branch runs, so a tick never
                // reports twice even if `fiveM` or `fifteenM` is set equal to another mark.
                when (times) {
                    fiveM -> {
                        dealData()
                    }
                    fifteenM -> {
                        dealData()
                    }
                    oneHour -> {
                        dealData()
                    }
                    twoHour -> {
                        dealData()
                    }
                }

                // Incremented after the check, so the tick that runs at minute n compares times ==
                // n.
                times += 1
            }

        }

        // A delay of 0 runs the first tick at once, then every 60 000 ms. schedule uses
        // fixed-delay timing, so a slow run pushes later ticks back instead of catching up.
        timer?.schedule(timerTask, 0L, 60 * 1000L)
    }

    /**
     * Builds the whole report as one string and writes it as a single debug log entry. It runs on
     * the timer thread and only reads the collected lists, never clears them, so each later report
     * repeats everything from earlier ones. It and the adders below hold this object's lock, so
     * ads recorded on the main thread never change a list while the report reads it.
     */
    @Synchronized
    fun dealData() {
        // The report order is: config, loaded ads per slot grouped by platform, requests per slot,
        // then shows per slot.
        val stringBuilder = StringBuilder()
        stringBuilder.append("广告配置: \n")
        stringBuilder.append(adConfig)
        stringBuilder.append("\n")
        stringBuilder.append("banner:\n")

        // dealPlatformList leaves out ads whose platform is null, so those never appear in the
        // loaded sections. Platforms are listed in ArrayMap order, which follows the keys' hash
        // codes, not the order in which they were first seen.
        for (es in dealPlatformList(bannerLoadedList)) {
            stringBuilder.append("渠道: ${es.key}\n")
            stringBuilder.append("\n")

            for (info in es.value) {
                stringBuilder.append("价格(ecpm): ${info.ecpm}\n")
                stringBuilder.append("时间: ${format.format(info.cacheTime)}\n")
                stringBuilder.append("unitId: ${info.unitId}\n")
                stringBuilder.append("聚合: ${info.adMedian}\n")
                stringBuilder.append("等级: ${info.adGrade}\n")
                stringBuilder.append("\n")
            }
        }

        stringBuilder.append("\n")
        stringBuilder.append("插屏:\n")

        for (es in dealPlatformList(interLoadedList)) {
            stringBuilder.append("渠道: ${es.key}\n")
            stringBuilder.append("\n")

            for (info in es.value) {
                stringBuilder.append("价格(ecpm): ${info.ecpm}\n")
                stringBuilder.append("时间: ${format.format(info.cacheTime)}\n")
                stringBuilder.append("unitId: ${info.unitId}\n")
                stringBuilder.append("聚合: ${info.adMedian}\n")
                stringBuilder.append("等级: ${info.adGrade}\n")
                stringBuilder.append("\n")
            }
        }

        stringBuilder.append("\n")
        stringBuilder.append("激励视频:\n")

        for (es in dealPlatformList(rewardLoadedList)) {
            stringBuilder.append("渠道: ${es.key}\n")
            stringBuilder.append("\n")

            for (info in es.value) {
                stringBuilder.append("价格(ecpm): ${info.ecpm}\n")
                stringBuilder.append("时间: ${format.format(info.cacheTime)}\n")
                stringBuilder.append("unitId: ${info.unitId}\n")
                stringBuilder.append("聚合: ${info.adMedian}\n")
                stringBuilder.append("等级: ${info.adGrade}\n")
                stringBuilder.append("\n")
            }
        }

        stringBuilder.append("\n")
        stringBuilder.append("banner串行:\n")
        stringBuilder.append("所有请求:\n")

        // Each isSuccess is the value stored when the request was added; entries are not updated
        // later.
        for (d in bannerRequestList) {
            stringBuilder.append("请求时间:${format.format(d.time)}\n")
            stringBuilder.append("是否Load成功:${d.isSuccess}\n")
            stringBuilder.append("unitId:${d.unitId}\n")
            stringBuilder.append("渠道:${d.platform}\n")
            stringBuilder.append("聚合:${d.mediation}\n")
            stringBuilder.append("\n")
        }

        // Only the heading differs between the two branches; the loop bodies are identical.
        if (isInterParallel) {
            stringBuilder.append("插屏并行:\n")
            stringBuilder.append("所有请求:\n")

            for (d in interRequestList) {
                stringBuilder.append("请求时间:${format.format(d.time)}\n")
                stringBuilder.append("是否Load成功:${d.isSuccess}\n")
                stringBuilder.append("unitId:${d.unitId}\n")
                stringBuilder.append("渠道:${d.platform}\n")
                stringBuilder.append("聚合:${d.mediation}\n")
                stringBuilder.append("\n")
            }

        } else {
            stringBuilder.append("插屏串行:\n")
            stringBuilder.append("所有请求:\n")

            for (d in interRequestList) {
                stringBuilder.append("请求时间:${format.format(d.time)}\n")
                stringBuilder.append("是否Load成功:${d.isSuccess}\n")
                stringBuilder.append("unitId:${d.unitId}\n")
                stringBuilder.append("渠道:${d.platform}\n")
                stringBuilder.append("聚合:${d.mediation}\n")
                stringBuilder.append("\n")
            }
        }

        stringBuilder.append("\n")

        if (isRewardParallel) {
            stringBuilder.append("激励并行:\n")
            stringBuilder.append("所有请求:\n")

            for (d in rewardRequestList) {
                stringBuilder.append("请求时间:${format.format(d.time)}\n")
                stringBuilder.append("是否Load成功:${d.isSuccess}\n")
                stringBuilder.append("unitId:${d.unitId}\n")
                stringBuilder.append("渠道:${d.platform}\n")
                stringBuilder.append("聚合:${d.mediation}\n")
                stringBuilder.append("\n")
            }

        } else {
            stringBuilder.append("激励串行:\n")
            stringBuilder.append("所有请求:\n")

            for (d in rewardRequestList) {
                stringBuilder.append("请求时间:${format.format(d.time)}\n")
                stringBuilder.append("是否Load成功:${d.isSuccess}\n")
                stringBuilder.append("unitId:${d.unitId}\n")
                stringBuilder.append("渠道:${d.platform}\n")
                stringBuilder.append("聚合:${d.mediation}\n")
                stringBuilder.append("\n")
            }
        }

        stringBuilder.append("\n")
        stringBuilder.append("banner 展示情况:\n")

        // Shows are numbered from zero within each slot, and the count restarts for every slot;
        // three banner shows print as 0, 1 and 2.
        var index = 0
        for (info in bannerShowList) {
            stringBuilder.append("$index 展示价格: ${info.ecpm}\n")
            stringBuilder.append("$index 展示渠道: ${info.platform}\n")
            stringBuilder.append("$index 展示聚合: ${info.adMedian}\n")
            stringBuilder.append("$index 缓存时间: ${format.format(info.cacheTime)}\n")
            stringBuilder.append("$index 展示id: ${info.unitId}\n")
            stringBuilder.append("\n")
            index ++
        }
        stringBuilder.append("插屏展示情况:\n")

        index = 0
        for (info in interShowList) {
            stringBuilder.append("$index 展示价格: ${info.ecpm}\n")
            stringBuilder.append("$index 展示渠道: ${info.platform}\n")
            stringBuilder.append("$index 展示聚合: ${info.adMedian}\n")
            stringBuilder.append("$index 缓存时间: ${format.format(info.cacheTime)}\n")
            stringBuilder.append("$index 展示id: ${info.unitId}\n")
            stringBuilder.append("\n")
            index ++
        }
        stringBuilder.append("激励展示情况:\n")

        index = 0
        for (info in rewardShowList) {
            stringBuilder.append("$index 展示价格: ${info.ecpm}\n")
            stringBuilder.append("$index 展示渠道: ${info.platform}\n")
            stringBuilder.append("$index 展示聚合: ${info.adMedian}\n")
            stringBuilder.append("$index 缓存时间: ${format.format(info.cacheTime)}\n")
            stringBuilder.append("$index 展示id: ${info.unitId}\n")
            stringBuilder.append("\n")
            index ++
        }

        // The whole report is one log call, so it is written as a single entry, not one per line.
        DGAdLog.d("Debug", stringBuilder.toString())
    }

    /**
     * Groups ads by platform and keeps the input order within each group. For example, A(p1),
     * B(p2), C(p1), D(null) gives p1 → [A, C] and p2 → [B], and D is dropped. An empty list gives
     * an empty map, so that slot prints only its heading.
     */
    private fun dealPlatformList(list: ArrayList<DGAdInfo>) : ArrayMap<DGAdPlatform, ArrayList<DGAdInfo>> {
        val map = ArrayMap<DGAdPlatform, ArrayList<DGAdInfo>>()

        for (info in list) {
            // A null platform cannot be a grouping key here, so the ad is skipped.
            val platform = info.platform ?: continue
            val curList: ArrayList<DGAdInfo>?
            if (map.containsKey(platform)) {
                // Every key in the map was stored with a non-null list in the else branch, so the
                // safe call always adds.
                curList = map[platform]
                curList?.add(info)
            } else {
                curList = ArrayList()
                curList.add(info)
                map[platform] = curList
            }
        }

        return map
    }

    /**
     * Stores the text printed at the head of every later report; each call replaces the previous
     * value.
     */
    fun setAdConfig(adConfig: String?) {
        if (! DataTransferStation.getSettings().isDebuggerEnabled) {
            return
        }

        this.adConfig = adConfig
    }


    fun setIsInterParallel(isInterParallel: Boolean) {
        if (! DataTransferStation.getSettings().isDebuggerEnabled) {
            return
        }

        this.isInterParallel = isInterParallel
    }

    fun setIsRewardParallel(isRewardParallel: Boolean) {
        if (! DataTransferStation.getSettings().isDebuggerEnabled) {
            return
        }

        this.isRewardParallel = isRewardParallel
    }

    /**
     * The add methods never check for duplicates, so adding the same info twice prints it twice.
     * They hold the same lock as dealData.
     */
    @Synchronized
    fun addBannerLoaded(dgAdInfo: DGAdInfo) {
        if (! DataTransferStation.getSettings().isDebuggerEnabled) {
            return
        }

        bannerLoadedList.add(dgAdInfo)
    }

    @Synchronized
    fun addInterLoaded(dgAdInfo: DGAdInfo) {
        if (! DataTransferStation.getSettings().isDebuggerEnabled) {
            return
        }

        interLoadedList.add(dgAdInfo)
    }

    @Synchronized
    fun addRewardLoaded(dgAdInfo: DGAdInfo) {
        if (! DataTransferStation.getSettings().isDebuggerEnabled) {
            return
        }

        rewardLoadedList.add(dgAdInfo)
    }

    @Synchronized
    fun addBannerRequest(debugStartData: DebugStartData) {
        if (! DataTransferStation.getSettings().isDebuggerEnabled) {
            return
        }

        bannerRequestList.add(debugStartData)
    }

    @Synchronized
    fun addInterRequest(debugStartData: DebugStartData) {
        if (! DataTransferStation.getSettings().isDebuggerEnabled) {
            return
        }

        interRequestList.add(debugStartData)
    }

    @Synchronized
    fun addRewardRequest(debugStartData: DebugStartData) {
        if (! DataTransferStation.getSettings().isDebuggerEnabled) {
            return
        }

        rewardRequestList.add(debugStartData)
    }

    @Synchronized
    fun addShow(dgAdInfo: DGAdInfo) {
        if (! DataTransferStation.getSettings().isDebuggerEnabled) {
            return
        }

        // An adType other than these three, or a null one, falls into the else branch and is not
        // recorded.
        when (dgAdInfo.adType) {
            DGAdType.Banner -> bannerShowList.add(dgAdInfo)
            DGAdType.Interstitial -> interShowList.add(dgAdInfo)
            DGAdType.RewardedVideo -> rewardShowList.add(dgAdInfo)
            else -> {}
        }
    }

}
