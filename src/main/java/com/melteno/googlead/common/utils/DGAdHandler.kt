/*
 * The shared hub for ad callbacks. The manager's init replaces adManagerListener and
 * adRevenueListener; until then only the log-only defaults exist. The AB-test listener is never
 * replaced in the code shown. postInMain moves work onto the main looper, which DGAdPlacement uses
 * for its retries.
 */
package com.melteno.googlead.common.utils

import android.os.Handler
import android.os.Looper
import com.melteno.googlead.common.listener.DGAdABTestListener
import com.melteno.googlead.common.listener.DGAdExceptionHandler
import com.melteno.googlead.common.listener.DGAdManagerListener
import com.melteno.googlead.common.listener.DGAdRevenuePaidListener

/**
 * Where ad events go: the host's listener, the revenue and AB-test listeners, and the main thread.
 */
object DGAdHandler {
    private const val TAG = "DGAdHandler"

    /**
     * Created on the first postInMain and bound to the main looper, so posted blocks run on the
     * main thread whatever thread posts them.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Set by DGAdMediationManager.init before any mediation starts. */
    @get:JvmName("adManagerListener")
    lateinit var adManagerListener: DGAdManagerListener

    /**
     * The default only logs. Events before init reach this, not the host's revenue listeners.
     */
    @get:JvmName("adRevenueListener")
    var adRevenueListener = DGAdRevenuePaidListener { DGAdLog.d(TAG, "revenue paid: $it") }

    @get:JvmName("adABTestListener")
    var adABTestListener = DGAdABTestListener { DGAdLog.d(TAG, "ab test: ${it.testName} unitId:${it.unitId}") }

    /**
     * Nullable with no default, so code using it has to check for null.
     */
    var exceptionHandler: DGAdExceptionHandler? = null

    /**
     * Reading this before init throws UninitializedPropertyAccessException, because the property
     * is lateinit.
     */
    fun getAdManagerListener(): DGAdManagerListener = adManagerListener

    fun getAdRevenueListener(): DGAdRevenuePaidListener = adRevenueListener

    fun getAdABTestListener(): DGAdABTestListener = adABTestListener

    /** Runs [block] on the main looper after [delayMillis]. */
    fun postInMain(block: () -> Unit, delayMillis: Long) {
        handler.postDelayed(block, delayMillis)
    }
}
