/*
 * The ad networks an ad can be served by.
 */
package com.melteno.googlead.common.model

/**
 * Ad networks. Each has one bit (1 shl ordinal) so a set of networks is a Long bitmask.
 */
enum class DGAdPlatform {
    Admob,
    GoogleAdManager,
    Applovin,
    Amazon,
    Meta,
    UnityAds,
    IronSource,
    Vungle,
    Mintegral,
    Pangle,
    Chartboost,
    InMobi,
    Fyber,
    Bigo,
    Moloco,
    Verve,
    Smaato,
    PubMatic,
    BidMachine,
    Yandex,
    MyTarget,
    TaurusX,
    ZMaticoo,
    Unknown;

    /**
     * Admob is 1 and Applovin 4. Moving or inserting an entry shifts every later bit, which
     * changes what existing masks match.
     */
    val value: Long get() = 1L shl ordinal

    /**
     * For example, Applovin.isHit(5) gives 5 and 4, which is 4, so true.
     */
    fun isHit(bitmask: Long): Boolean = bitmask and value != 0L
}
