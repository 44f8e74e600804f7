/*
 * The base for one loading and showing unit of type T. Subclasses implement load, show, pause and
 * resume.
 */
package com.melteno.googlead.common.model

/**
 * One ad unit of a placement, holding ads of type [T].
 */
abstract class BaseStrategy<T> {

    /** While true, loads are skipped; resume clears it. */
    var isPause = false

    /** Failed loads in a row; a successful load sets it back to 0. */
    var retryAttempt = 0

    abstract fun showAd(token: String, adPlatform: Long?): Boolean

    abstract fun load(isFirstLoad: Boolean)

    abstract fun pause()

    abstract fun resume()

    /** A disabled unit stops loading. */
    open fun disableAd() = pause()

    /** Whether an ad is loaded; [grades] and [platforms] are DGAdPlatform-style bitmasks. */
    open fun isAdReady(grades: Long?, platforms: Long?): Boolean = false

    open fun setBannerPosition(isTop: Boolean) {}

    open fun hideBanner() {}
}
