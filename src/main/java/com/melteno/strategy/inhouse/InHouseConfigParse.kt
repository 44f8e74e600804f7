/*
 * Turns the "inHouse" JSON section into unit-id lists and two disable switches.
 */
package com.melteno.strategy.inhouse

import com.melteno.googlead.common.model.DGAdType
import org.json.JSONObject

/**
 * The "inHouse" config section: {"placements": {"RewardedVideo": ["unitId", ...], "Interstitial": [...]},
 * "isDisableRewardVideo": false, "isDisableInterstitial": false}. A type without an entry gets null.
 */
class InHouseConfigParse(json: JSONObject) {

    val placements = HashMap<DGAdType, List<String>>()
    /**
     * A missing switch defaults to false, so that ad type stays enabled.
     */
    val isDisableRewardVideo = json.optBoolean("isDisableRewardVideo", false)
    val isDisableInterstitial = json.optBoolean("isDisableInterstitial", false)

    init {
        val placementsJson = json.optJSONObject("placements")
        if (placementsJson != null) {
            for (type in DGAdType.entries) {
                // Keys are the DGAdType names, so "Banner" is read too. A missing entry, or one
                // that is not an array, is skipped.
                val unitIds = placementsJson.optJSONArray(type.name) ?: continue
                // Keeps the ids in the order the array lists them.
                placements[type] = (0 until unitIds.length()).map { unitIds.getString(it) }
            }
        }
    }
}
