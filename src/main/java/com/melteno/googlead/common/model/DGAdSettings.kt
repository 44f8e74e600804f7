package com.melteno.googlead.common.model

/**
 * Host settings handed to DGAdMediationManager.init.
 */
class DGAdSettings @JvmOverloads constructor(
    var applovinAppKey: String = "",
    var isDebuggerEnabled: Boolean = false,
    var isTestAdEnabled: Boolean = false,
)
