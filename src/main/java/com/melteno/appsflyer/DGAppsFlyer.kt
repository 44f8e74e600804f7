/*
 * Wraps the AppsFlyer SDK in one shared instance that also acts as its conversion listener. init
 * must run first: it keeps the application context and the setting, which start and
 * logAdImpression need. The enable status and the DMA answers live in the dg_appsflyer
 * preferences, reached through AppContext, so they survive restarts and gate both starting and
 * revenue logging. Conversion data is reduced to a mapped JSON for the registered listener and
 * kept whole for getConversionData.
 */
package com.melteno.appsflyer

import android.content.Context
import android.content.SharedPreferences
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.melteno.appsflyerhelper.DGAppsFlyerHelper
import com.melteno.common.AppContext
import com.melteno.googlead.common.model.DGAdRevenueData
import org.json.JSONObject

/**
 * The SDK's door to AppsFlyer. The enable status and the DMA consent are kept in SharedPreferences;
 * the consent recorded is handed to AppsFlyer again on every init.
 */
class DGAppsFlyer private constructor() : AppsFlyerConversionListener {

    companion object {
        private const val PREFS = "dg_appsflyer"
        private const val KEY_STATUS = "status"
        private const val KEY_DMA = "dma_status"
        private const val KEY_DMA_DATA_USAGE = "dma_data_usage"
        private const val KEY_DMA_ADS_PERSONALIZATION = "dma_ads_personalization"
        private const val AD_REVENUE_EVENT = "af_ad_revenue"

        /**
         * Created along with the class, so shared() always returns this one object.
         */
        private val instance = DGAppsFlyer()

        @JvmStatic
        fun shared(): DGAppsFlyer = instance
    }

    /**
     * Null until init; start and logAdImpression treat null as not initialised.
     */
    private var context: Context? = null
    private var setting: DGAFSetting? = null
    /**
     * Holds a single listener: registering again replaces the previous one, and events that arrive
     * before any registration reach no one.
     */
    private var listener: DGAFConversionListener? = null
    private var conversionData: JSONObject? = null

    /**
     * Needs AppContext.onCreate to have run; the preferences are fetched anew on each call.
     */
    private fun prefs(): SharedPreferences =
        AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A missing key reads as UnKnown; any other stored string must be a DGAFStatus name.
     */
    fun getStatus(): DGAFStatus =
        DGAFStatus.valueOf(prefs().getString(KEY_STATUS, null) ?: DGAFStatus.UnKnown.name)

    fun setEnable(enable: Boolean) {
        val status = if (enable) DGAFStatus.Enable else DGAFStatus.Disable
        // apply updates the in-memory preferences at once and writes the file later, so getStatus
        // sees the change immediately. Only the saved flag changes; nothing here stops an
        // AppsFlyer already started.
        prefs().edit().putString(KEY_STATUS, status.name).apply()
    }

    fun registerConversionDataListener(listener: DGAFConversionListener) {
        this.listener = listener
    }

    fun init(context: Context, setting: DGAFSetting) {
        // Only the application context is kept, so no activity is held past its life.
        val appContext = context.applicationContext
        this.context = appContext
        this.setting = setting
        val appsFlyer = AppsFlyerLib.getInstance()
        appsFlyer.setDebugLog(setting.isDebug)
        appsFlyer.init(setting.devKey, this, appContext)
        // Consent is applied only when one is recorded; with UnKnown, nothing is sent.
        recordedConsent()?.let { appsFlyer.setConsentData(it) }
    }

    /** Starts AppsFlyer once it is initialised on an enabled install; otherwise does nothing. */
    fun start() {
        val context = context ?: return
        if (getStatus() == DGAFStatus.Enable) {
            AppsFlyerLib.getInstance().start(context)
        }
    }

    fun setCustomerUserId(id: String) {
        AppsFlyerLib.getInstance().setCustomerUserId(id)
    }

    fun setAdditionalData(data: JSONObject) {
        val map = HashMap<String, Any?>()
        // Copies top-level entries only; nested JSONObject or JSONArray values go in as those
        // objects.
        for (key in data.keys()) {
            map[key] = data.get(key)
        }
        AppsFlyerLib.getInstance().setAdditionalData(map)
    }

    /** Sends one ad impression's revenue; the registered listener's onLogAdImpression gets the result. */
    fun logAdImpression(data: DGAdRevenueData) {
        val context = context
        // All three must hold: init has run, the setting enables ad revenue, and the saved status
        // is Enable. Otherwise the listener hears a failure at once and nothing is sent. For
        // example, a null setting makes the comparison with true false.
        if (context == null || setting?.enableAFAdRevenue != true || getStatus() != DGAFStatus.Enable) {
            listener?.onLogAdImpression(false, "AppsFlyer ad revenue is not enabled")
            return
        }
        // Values from data pass through as they are, nulls included.
        val values = hashMapOf<String, Any?>(
            "af_revenue" to data.revenue,
            "af_currency" to data.currency,
            "mediation" to data.mediation,
            "network" to data.networkName,
            "ad_unit" to data.adUnitId,
            "ad_type" to data.adType,
            "placement" to data.placement,
            "precision" to data.precision
        )
        // The result arrives later through the request listener, and listener is read at that
        // moment, so the result goes to whichever listener is registered then.
        AppsFlyerLib.getInstance().logEvent(context, AD_REVENUE_EVENT, values, object : AppsFlyerRequestListener {
            override fun onSuccess() {
                listener?.onLogAdImpression(true, null)
            }

            override fun onError(code: Int, message: String) {
                listener?.onLogAdImpression(false, message)
            }
        })
    }

    /** The last conversion data AppsFlyer reported, or null before any. */
    fun getConversionData(): JSONObject? = conversionData

    /**
     * A missing key reads as UnKnown; any other stored string must be a DMAStatus name.
     */
    fun getDMAConsentStatus(): DMAStatus =
        DMAStatus.valueOf(prefs().getString(KEY_DMA, null) ?: DMAStatus.UnKnown.name)

    /** Records the consent of a user under GDPR and hands it to AppsFlyer. */
    fun consentDMA(hasConsentForDataUsage: Boolean, hasConsentForAdsPersonalization: Boolean) {
        // Writes the status and both answers in one edit; recordedConsent, called right after,
        // reads them back because apply updates memory at once.
        prefs().edit()
            .putString(KEY_DMA, DMAStatus.GDPR.name)
            .putBoolean(KEY_DMA_DATA_USAGE, hasConsentForDataUsage)
            .putBoolean(KEY_DMA_ADS_PERSONALIZATION, hasConsentForAdsPersonalization)
            .apply()
        AppsFlyerLib.getInstance().setConsentData(recordedConsent())
    }

    /** Records that the user is not subject to GDPR and hands it to AppsFlyer. */
    fun consentDMANoGDPR() {
        prefs().edit().putString(KEY_DMA, DMAStatus.NoGDPR.name).apply()
        AppsFlyerLib.getInstance().setConsentData(recordedConsent())
    }

    /**
     * Rebuilds the consent from preferences, where a missing answer reads as false; UnKnown gives
     * null.
     */
    private fun recordedConsent(): AppsFlyerConsent? = when (getDMAConsentStatus()) {
        DMAStatus.GDPR -> AppsFlyerConsent.forGDPRUser(
            prefs().getBoolean(KEY_DMA_DATA_USAGE, false),
            prefs().getBoolean(KEY_DMA_ADS_PERSONALIZATION, false)
        )
        DMAStatus.NoGDPR -> AppsFlyerConsent.forNonGDPRUser()
        DMAStatus.UnKnown -> null
    }

    /**
     * af_fields and af_keys are paired by index: the value under af_fields[i] in the raw data is
     * put under af_keys[i], and absent or null fields are skipped. For example, raw data holding
     * only af_fields[0] = x yields updateData {af_keys[0]: x}. The full raw map is stored as JSON
     * before the listener is called.
     */
    override fun onConversionDataSuccess(conversionData: Map<String, Any?>) {
        val updateData = JSONObject()
        DGAppsFlyerHelper.af_fields.forEachIndexed { index, field ->
            conversionData[field]?.let { updateData.put(DGAppsFlyerHelper.af_keys[index], it) }
        }
        this.conversionData = JSONObject(conversionData)
        listener?.onConversionDataSuccess(updateData, conversionData)
    }

    override fun onConversionDataFail(error: String) {
        listener?.onConversionDataFailure(error)
    }
}
