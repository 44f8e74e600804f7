/*
 * A process-wide holder that the manager's init fills and other ad code reads.
 */
package com.melteno.googlead.common.model

import org.json.JSONObject

/**
 * Holds what the manager's init was given, for every part of the ad code to read.
 */
object DataTransferStation {
    /**
     * JvmName gives the Java getter the name settings(), which avoids a clash with getSettings()
     * below.
     */
    @get:JvmName("settings")
    var settings = DGAdSettings()

    @get:JvmName("contextData")
    var contextData = DGAdContextData()

    /** The config's "global" section: switches read by fetchBooleanValue. */
    var globalConfig = JSONObject()

    /**
     * Read through each time, so it follows any later replacement of settings.
     */
    val isTestAdEnabled: Boolean get() = settings.isTestAdEnabled

    fun getSettings(): DGAdSettings = settings

    fun getContextData(): DGAdContextData = contextData
}
