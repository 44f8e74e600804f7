/*
 * Holds AppsFlyer options and can be built only through Builder. Unset keys stay empty strings and
 * both flags default to false; while enableAFAdRevenue is false, DGAppsFlyer.logAdImpression
 * reports failure.
 */
package com.melteno.appsflyer

class DGAFSetting private constructor(
    val devKey: String,
    val serverSecretNumber: String,
    val serverSecretKey: String,
    val isDebug: Boolean,
    val enableAFAdRevenue: Boolean
) {
    /**
     * Each setter returns the builder for chaining; build can be called at any point and copies
     * the current values.
     */
    class Builder {
        private var devKey = ""
        private var serverSecretNumber = ""
        private var serverSecretKey = ""
        private var debug = false
        private var enableAFAdRevenue = false

        fun enableAFAdRevenue(enable: Boolean) = apply { enableAFAdRevenue = enable }
        fun setDebug(debug: Boolean) = apply { this.debug = debug }
        fun setDevKey(devKey: String) = apply { this.devKey = devKey }
        fun setServerSecretNumber(number: String) = apply { serverSecretNumber = number }
        fun setServerSecretKey(key: String) = apply { serverSecretKey = key }

        fun build() = DGAFSetting(devKey, serverSecretNumber, serverSecretKey, debug, enableAFAdRevenue)
    }
}
