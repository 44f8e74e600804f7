/*
 * Sets the calls every Max ad type answers; the banner-only calls do nothing by default, so
 * full-screen types need not override them.
 */
package com.melteno.strategy.max.placement

/**
 * One ad type of the Max mediation, over its units.
 */
abstract class DGMaxPlacement {
    abstract fun loadAd()

    abstract fun show(token: String, adPlatform: Long?, transactionId: String?)

    abstract fun pause()

    abstract fun resume()

    abstract fun disableAd()

    open fun setBannerPosition(isTop: Boolean) {}

    open fun hideBanner() {}
}
