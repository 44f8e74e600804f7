/*
 * Configures and starts the AppLovin SDK with MAX mediation, then hands the resulting
 * configuration to the caller. Verbose logging and the optional auto-retry disable are applied to
 * the shared SDK settings before initialize is called. When initialization completes, the GDPR
 * consent and do-not-sell flags from DGPrivacySettings are passed to AppLovin, and only then does
 * the callback receive the configuration. Only onSuccess is ever invoked here.
 */
package com.melteno.applovinadapter

import android.content.Context
import android.text.TextUtils
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.melteno.googlead.common.fundation.json.SingleResultCallback
import com.melteno.googlead.common.model.DGPrivacySettings
import com.melteno.googlead.common.model.DataTransferStation

object ApplovinHelper {
    fun init(context: Context,disableAutoRetry:Boolean,adUnitList:List<String>?,sdkKey:String, callback: SingleResultCallback<AppLovinSdkConfiguration>){
        val sdkSettings = AppLovinSdk.getInstance(context).settings
        sdkSettings.setVerboseLogging(DataTransferStation.getSettings().isDebuggerEnabled)
        //禁用自动重试
        if (disableAutoRetry) {
            // The value is a single comma-separated string of the eight listed format labels:
            // banner, MREC, leader, interstitial, rewarded, rewarded interstitial, native and app
            // open.
            sdkSettings.setExtraParameter(
                "disable_auto_retry_ad_formats",
                TextUtils.join(
                    ",", arrayOf(
                        MaxAdFormat.BANNER.label,
                        MaxAdFormat.MREC.label,
                        MaxAdFormat.LEADER.label,
                        MaxAdFormat.INTERSTITIAL.label,
                        MaxAdFormat.REWARDED.label,
                        MaxAdFormat.REWARDED_INTERSTITIAL.label,
                        MaxAdFormat.NATIVE.label,
                        MaxAdFormat.APP_OPEN.label
                    )
                )
            )
        }
        val builder = AppLovinSdkInitializationConfiguration.builder(
            sdkKey,
            context
        )
        builder.setMediationProvider("max")
        // A null list is passed to the builder as is.
        builder.setAdUnitIds(adUnitList)
        val initConfig = builder.build()

        // Initialize the SDK with a configuration
        AppLovinSdk.getInstance(context)
            .initialize(initConfig) { configuration: AppLovinSdkConfiguration ->
                AppLovinPrivacySettings.setHasUserConsent(DGPrivacySettings.isAgreeGDPR(), context)
                AppLovinPrivacySettings.setDoNotSell(DGPrivacySettings.isDoNotSell(), context)
                callback.onSuccess(configuration)
            }
    }
}
