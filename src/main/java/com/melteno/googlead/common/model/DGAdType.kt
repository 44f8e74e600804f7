/*
 * The three ad formats; banners are routed differently from full-screen types.
 */
package com.melteno.googlead.common.model

enum class DGAdType {
    Banner,
    Interstitial,
    RewardedVideo,
}
