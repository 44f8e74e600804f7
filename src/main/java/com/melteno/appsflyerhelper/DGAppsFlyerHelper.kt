/*
 * Starts the AppsFlyer wrapper, links it with ThinkingData and provides attribution helpers. The
 * metadata-based init reads the dev key and the server secret pair from app metadata and passes
 * them to the explicit init. That init decides enablement once, registers the conversion listener,
 * initializes, adds the ThinkingData login handler and starts tracking, then attaches the distinct
 * id later on the main handler. Conversion results log the user into ThinkingData and are
 * forwarded to the caller's Listener, while ThinkingData logins set the AppsFlyer customer user
 * id. DMA consent and ad revenue logging are separate calls made by the host.
 */
package com.melteno.appsflyerhelper

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.melteno.analytics.thinkingdata.TALabel
import com.melteno.analytics.thinkingdata.ThinkingData
import com.melteno.analytics.thinkingdata.ThinkingDataLoginHandler
import com.melteno.appsflyer.DGAFConversionListener
import com.melteno.appsflyer.DGAFSetting
import com.melteno.appsflyer.DGAFStatus
import com.melteno.appsflyer.DGAppsFlyer
import com.melteno.appsflyer.DMAStatus
import com.melteno.common.AppContext
import com.melteno.common.util.StringUtil
import com.melteno.common.util.Util
import com.melteno.google_ad_manager.DGAdMediationManager
import com.melteno.googlead.common.listener.DGAdRevenueListener
import com.melteno.googlead.common.model.DGAdRevenueData
import com.melteno.sdk.TA
import org.json.JSONException
import org.json.JSONObject

object DGAppsFlyerHelper {

    val af_fields = arrayOf(
        "media_source",
        "campaign",
        "campaign_id",
        "adset",
        "adset_id",
        "adgroup",
        "adgroup_id",
        "install_time",
        "click_time",
        "af_status"
    )
    /**
     * Pairs with af_fields by position; the two arrays differ only at the install-time and
     * click-time entries, which here carry an af_ prefix.
     */
    val af_keys = arrayOf(
        "media_source",
        "campaign",
        "campaign_id",
        "adset",
        "adset_id",
        "adgroup",
        "adgroup_id",
        "af_install_time",
        "af_click_time",
        "af_status"
    )


    /// @param isFirstInstall 是否是初次安装  在启动的时候可以判断
    fun init(enableAfAdRevenue:Boolean,isFirstInstall: Boolean,listener: Listener){
        val devKey = Util.getMetaData("com.melteno.appsflyer.dev_key")
        val secretNumber = Util.getMetaData("com.melteno.appsflyer.secret_number")
        val secretKey = Util.getMetaData("com.melteno.appsflyer.secret_key")
        // Missing configuration throws only when AppContext reports debug; otherwise AppsFlyer is
        // simply not started.
        if(TextUtils.isEmpty(devKey) || TextUtils.isEmpty(secretNumber) || TextUtils.isEmpty(secretKey)){
            if (AppContext.getInstance().isDebug()) {
                throw RuntimeException("AppsFlyer devKey or secretNumber or secretKey is empty!")
            }
            return
        }else {
            init(enableAfAdRevenue,isFirstInstall, devKey!!, secretNumber!!, secretKey!!,listener)
        }
    }

    /// @param isFirstInstall 是否是初次安装  在启动的时候可以判断
    fun init(enableAfAdRevenue:Boolean,isFirstInstall: Boolean,devKey:String,secretNumber:String,secretKey:String,listener: Listener) {
        // Enablement is decided only while the status is UnKnown, and is set from isFirstInstall;
        // later calls keep whatever status is already set.
        if (DGAppsFlyer.shared().getStatus() == DGAFStatus.UnKnown) {
            DGAppsFlyer.shared().setEnable(isFirstInstall)
        }
        if (DGAppsFlyer.shared().getStatus() == DGAFStatus.Enable) {
            val dgafSetting: DGAFSetting = DGAFSetting.Builder()
                .enableAFAdRevenue(enableAfAdRevenue)
                .setDebug(AppContext.getInstance().isDebug())
                .setDevKey(devKey) // AppsFlyer 开发者秘钥
                .setServerSecretNumber(secretNumber) // 服务器秘钥
                .setServerSecretKey(secretKey) // 服务器Key
                .build()
            // The wrapper passes conversions on to the caller's Listener, so they also drive the
            // ThinkingData login.
            DGAppsFlyer.shared()
                .registerConversionDataListener(ConversionListener(listener))
            DGAppsFlyer.shared().init(AppContext.getContext(), dgafSetting)
            addListeners()
            DGAppsFlyer.shared().start()
            // 放到主线程消息队列中稍后设置附加数据
            AppContext.getInstance().getHandler().postDelayed({ setAdditionalData() }, 0)
            if (AppContext.getInstance().isEnableLog()) {
                Log.d("DGAppsFlyer", StringUtil.format("helper start with version %s", "6.17.1.4.0"))
            }
        } else {
            if (AppContext.getInstance().isEnableLog()) {
                Log.d("DGAppsFlyer", "initAppsFlyer is disabled!")
            }
        }
    }


    // @param isEEAUser 是否是欧盟用户
    fun setDMAStatus(context: Context, isEEAUser: Boolean) {
        // Consent is recorded only while the DMA status is UnKnown, so later calls do nothing. EEA
        // users are marked as consenting to both flags and others as outside GDPR, and start is
        // called again afterwards.
        if (DGAppsFlyer.shared().getDMAConsentStatus() === DMAStatus.UnKnown) {
            // 这里需要外界从ump获取哪个区域判定
            if (isEEAUser) {
                //标记用户同意与否
                DGAppsFlyer.shared().consentDMA(true, true)
            } else {
                DGAppsFlyer.shared().consentDMANoGDPR()
            }
            DGAppsFlyer.shared().start()
        }
    }


    /// 判断campaign是否有包含owl数据
    fun isOwl(): Boolean {
        var owl = false
        val conversionData = DGAppsFlyer.shared().getConversionData()
        if (conversionData != null) {
            val campaign = conversionData.optString("campaign")
            // Case-insensitive substring match: a campaign "Spring_OWL_01" gives true, and missing
            // conversion data or an empty campaign gives false.
            if (!campaign.isEmpty() && campaign.contains("owl", ignoreCase = true)) {
                owl = true
            }
        }
        return owl
    }


    /// 需要启动就直接调用
    fun enableLogAdRevenue(){
        //在这个里面进行注册
        DGAdMediationManager.addAdRevenueListener(object : DGAdRevenueListener {
            // Each paid-revenue event from the mediation manager is logged as an AppsFlyer ad
            // impression; every call to enableLogAdRevenue adds another such listener.
            override fun revenuePaid(impressionData: DGAdRevenueData) {
                DGAppsFlyer.shared().logAdImpression(impressionData)
            }
        })
    }


    private fun setAdditionalData() {
        val distinctId = TA.getDistinctId()
        if (!TextUtils.isEmpty(distinctId)) {
            val additionalData = JSONObject()
            try {
                additionalData.put("ta_distinct_id", distinctId)
                DGAppsFlyer.shared().setAdditionalData(additionalData)
            } catch (e: JSONException) {
                // A JSON failure is rethrown only when logging is enabled; otherwise the
                // additional data is quietly skipped.
                if (AppContext.getInstance().isEnableLog()) {
                    throw RuntimeException(e)
                }
            }
        }
    }


    interface Listener{
        fun onAFConversionSuccess(
            updateData: JSONObject,
            rawData: Map<String, Any?>
        )

        fun onAFConversionFailure(error: String)
    }

    private class ConversionListener(private val mListener:Listener) : DGAFConversionListener {
        override fun onLogAdImpression(isSuccess: Boolean, error: String?) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.d(
                    "DGAppsFlyer",
                    StringUtil.format(
                        "pushLogAdImpression %s",
                        if (isSuccess) "success" else "failed"
                    )
                )
            }
        }

        public override fun onConversionDataSuccess(updateData: JSONObject, rawData: Map<String, Any?>) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.d(
                    "AppsFlyer",
                    StringUtil.format("rawData %s", JSONObject(rawData.toMutableMap<Any?, Any?>()))
                )
            }
            val af_status = rawData.getOrDefault("af_status", "")

            // af_status defaults to an empty string, so the login runs only in the main process
            // and only when the raw data carries a non-empty status. "Organic" marks the user as
            // new by source, and any other value marks them as not new.
            if (AppContext.getInstance().isMainProcess() && !TextUtils.isEmpty(af_status as CharSequence?)) {
                val isNewUserBySource =
                    "Organic" == af_status // 自然量为true
                ThinkingData.sharedInstance(TALabel.DEFAULT)
                    .login(TA.getDistinctId(isNewUserBySource))
            }
            // The caller is notified whether or not the login step ran.
            mListener.onAFConversionSuccess(updateData, rawData)
        }

        override fun onConversionDataFailure(error: String) {
            mListener.onAFConversionFailure(error)
        }


    }

    private fun addListeners() {
        ThinkingData.sharedInstance(TALabel.DEFAULT)
            .addLoginEvent(LoginHandler())
    }

    private class LoginHandler() : ThinkingDataLoginHandler {
        override fun onLogin(distinctId: String) {
            // Keeps the AppsFlyer customer user id equal to the id ThinkingData reports on login.
            DGAppsFlyer.shared().setCustomerUserId(distinctId)
        }
    }
}
