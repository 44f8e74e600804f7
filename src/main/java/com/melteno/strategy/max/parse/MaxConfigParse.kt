/*
 * Builds the whole Max configuration at construction: the disable switches, one parsed section for
 * each ad type present, and the combined unit list. Sections missing from the JSON stay null and
 * are skipped by allUnitId, which keeps duplicates and lists rewarded, interstitial, then banner
 * units.
 */
package com.melteno.strategy.max.parse

import org.json.JSONObject

/**
 * The config's "max" section. A switch set in the section wins over the same key in the global
 * config.
 */
class MaxConfigParse(json: JSONObject, globalConfig: JSONObject, allMediation: ArrayList<String>) {
    /**
     * A key found in neither object gives false.
     */
    private val switch = { key: String -> json.optBoolean(key, globalConfig.optBoolean(key, false)) }

    /**
     * optString gives an empty string for a missing key, so missing and empty both end as null.
     */
    val amazonAppId: String? = json.optString("amazonAppId").ifEmpty { null }
    val disableAutoRetry = switch("disableAutoRetry")
    val isDisableRewardVideo = switch("isDisableRewardVideo")
    val isDisableInterstitial = switch("isDisableInterstitial")
    val isDisableBanner = switch("isDisableBanner")
    /**
     * This is an exact, case-sensitive match on the mediation name.
     */
    val isHaveInHouse = allMediation.contains("InHouse")

    val rewardedVideoConfig = json.optJSONObject("rewardedVideoConfig")?.let { MaxRewardVideoParse(it) }
    val interstitialConfig = json.optJSONObject("interstitialConfig")?.let { MaxInterstitialParse(it) }
    val bannerConfig = json.optJSONObject("bannerConfig")?.let { MaxBannerParse(it) }

    /** Every Max unit of the config, handed to the SDK at init. */
    val allUnitId: List<String> = listOfNotNull(rewardedVideoConfig, interstitialConfig, bannerConfig).flatMap { it.unitId }
}
