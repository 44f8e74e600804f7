/*
 * Mutable flags that the manager writes and mediations read through DataTransferStation.
 */
package com.melteno.googlead.common.model

/**
 * Run-time state shared by the mediations: what the host disabled, and the banner it asked for.
 */
class DGAdContextData {
    var isRewardedVideoDisabled = false
    var isInterstitialDisabled = false
    var isBannerDisabled = false
    var isBannerVisible = false
    /**
     * The token stays empty until the first banner show.
     */
    var bannerToken = ""
}
