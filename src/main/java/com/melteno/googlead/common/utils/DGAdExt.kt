package com.melteno.googlead.common.utils

import com.melteno.googlead.common.model.DataTransferStation

/** A switch of the config's "global" section, [default] when absent. */
fun fetchBooleanValue(key: String, default: Boolean): Boolean =
    DataTransferStation.globalConfig.optBoolean(key, default)

/** Case-insensitive contains; false for a null receiver. */
fun String?.lowerContains(s: String): Boolean = this?.contains(s, ignoreCase = true) ?: false
