/*
 * Keeps a single process-wide context; getActivity yields null when none was set or when the
 * stored context is not an Activity.
 */
package com.melteno.strategy.inhouse.util

import android.app.Activity
import android.content.Context

/**
 * The context (the game's activity) the placements load and show with.
 */
object DGAdUtils {

    private var context: Context? = null

    fun setContext(context: Context) {
        this.context = context
    }

    fun getContext(): Context? = context

    fun getActivity(): Activity? = context as? Activity
}
