/*
 * A process-wide list of loaded InHouse ads, shared by every placement.
 */
package com.melteno.strategy.inhouse.internal

import com.melteno.googlead.common.model.DGAdType

/**
 * The loaded ads waiting to be shown, in load order. Used on the main thread only.
 */
class DGAdCacheDataBase private constructor() {

    private val adapters = ArrayList<DGAdAdapter>()

    fun add(adapter: DGAdAdapter) {
        adapters.add(adapter)
    }

    /**
     * filter builds a new list, so callers may remove from the cache while they iterate over the
     * result.
     */
    fun get(adType: DGAdType): List<DGAdAdapter> = adapters.filter { it.adInfo.adType == adType }

    /**
     * DGAdAdapter does not override equals, so this removes that exact instance.
     */
    fun remove(adapter: DGAdAdapter) {
        adapters.remove(adapter)
    }

    companion object {
        private val instance = DGAdCacheDataBase()

        @JvmStatic
        fun getInstance(): DGAdCacheDataBase = instance
    }
}
