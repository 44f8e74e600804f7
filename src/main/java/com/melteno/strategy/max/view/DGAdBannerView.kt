/*
 * Sets full-width, content-height frame params with bottom gravity at construction; setPosition
 * switches that gravity between top and bottom.
 */
package com.melteno.strategy.max.view

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The banner's container: full width, at the bottom of the ad layer or at its top.
 */
class DGAdBannerView(context: Context) : FrameLayout(context) {
    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    fun setPosition(isTop: Boolean) {
        val params = layoutParams as LayoutParams
        params.gravity = if (isTop) Gravity.TOP else Gravity.BOTTOM
        // Assigning the params back makes the view lay out again with the new gravity.
        layoutParams = params
    }
}
