/*
 * Thin wrappers over android.util.Log, one per level, callable statically from Java.
 */
package com.melteno.googlead.common.utils

import android.util.Log

object DGAdLog {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
