/*
 * Keeps one process-wide holder for the in-house placement JSON, created eagerly; placementJSON
 * stays null until something assigns it.
 */
package com.melteno.strategy.inhouse.util

import org.json.JSONObject

/**
 * Holds the "inHouse" config section the helper was started with.
 */
class DGAdConfig private constructor() {

    var placementJSON: JSONObject? = null

    companion object {
        private val instance = DGAdConfig()

        @JvmStatic
        fun getInstance(): DGAdConfig = instance
    }
}
