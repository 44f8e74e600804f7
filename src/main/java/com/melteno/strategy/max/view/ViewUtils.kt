/*
 * Finds or creates one tagged full-screen FrameLayout inside the activity's content view, so every
 * caller shares the same ad layer.
 */
package com.melteno.strategy.max.view

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

object ViewUtils {
    private const val AD_LAYER_TAG = "dg_ad_parent_layout"

    /**
     * The ad layer over the activity's content, made on first use: clearing it leaves the host's
     * own views alone.
     */
    fun getAdParentLayout(activity: Activity): ViewGroup? {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return null
        // Reuses a layer already added to this activity, so repeated calls don't stack layers.
        content.findViewWithTag<ViewGroup>(AD_LAYER_TAG)?.let { return it }
        val layer = FrameLayout(activity)
        layer.tag = AD_LAYER_TAG
        // Because it is added last, the layer lies above the host's views.
        content.addView(layer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return layer
    }
}
