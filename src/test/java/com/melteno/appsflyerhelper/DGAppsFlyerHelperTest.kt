/*
 * Drives DGAppsFlyerHelper.init against AppsFlyerLib's test hooks and checks what reaches the
 * listener and the library: start count, conversion updates, customer user id, consent data,
 * additional data and logged events. Each test resets the library first. initWith then feeds in
 * conversion data, runs init and drains the main looper, so posted callbacks have run before the
 * asserts.
 */
package com.melteno.appsflyerhelper

import android.app.Activity
import android.content.pm.ApplicationInfo
import com.appsflyer.AppsFlyerLib
import com.melteno.appsflyer.DGAFStatus
import com.melteno.appsflyer.DGAppsFlyer
import com.melteno.common.AppContext
import com.melteno.google_ad_manager.DGAdMediationManager
import com.melteno.googlead.common.listener.DGAdManagerListener
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdSettings
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.sdk.TA
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class DGAppsFlyerHelperTest {

    private val af get() = AppsFlyerLib.getInstance()
    /**
     * These collect every conversion update and failure message the helper reports.
     */
    private val updates = ArrayList<JSONObject>()
    private val failures = ArrayList<String>()
    private val listener = object : DGAppsFlyerHelper.Listener {
        override fun onAFConversionSuccess(updateData: JSONObject, rawData: Map<String, Any?>) {
            updates.add(updateData)
        }

        override fun onAFConversionFailure(error: String) {
            failures.add(error)
        }
    }

    @Before
    fun setUp() {
        AppsFlyerLib.resetForTest()
    }

    private fun initWith(data: Map<String, Any>?, firstInstall: Boolean = true, adRevenue: Boolean = false) {
        AppsFlyerLib.setTestConversionData(data)
        DGAppsFlyerHelper.init(adRevenue, firstInstall, listener)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun firstInstallStartsAndReportsOrganicConversion() {
        initWith(null)

        assertEquals(DGAFStatus.Enable, DGAppsFlyer.shared().getStatus())
        assertEquals(1, af.startCount)
        // single() also proves that exactly one update was sent.
        val update = updates.single()
        assertEquals("Organic", update.getString("af_status"))
        assertTrue(update.getString("af_install_time").isNotEmpty())
        // Organic data gets af_install_time filled in and carries no raw install_time key.
        assertFalse(update.has("install_time"))
        // Organic conversions use the id from TA.getDistinctId(true); the next test shows that
        // non-organic ones use the false variant.
        assertEquals(TA.getDistinctId(true), af.customerUserId)
    }

    @Test
    fun conversionFieldsAreRenamedAndNonOrganicLogsInBySource() {
        initWith(mapOf("af_status" to "Non-organic", "campaign" to "c1", "click_time" to "t0", "install_time" to "t1", "extra" to 1))

        val update = updates.single()
        assertEquals("c1", update.getString("campaign"))
        assertEquals("t0", update.getString("af_click_time"))
        assertEquals("t1", update.getString("af_install_time"))
        // The four keys are af_status, campaign, af_click_time and af_install_time; "extra" is not
        // passed on.
        assertEquals(4, update.length())
        assertEquals(TA.getDistinctId(false), af.customerUserId)
        assertTrue(TA.getDistinctId(false) != TA.getDistinctId(true))
    }

    @Test
    fun conversionWithoutStatusLogsNoOneIn() {
        initWith(mapOf("campaign" to "c1"))

        assertEquals(1, updates.size)
        // Data without af_status is still reported, but no customer user id is set.
        assertNull(af.customerUserId)
    }

    @Test
    fun conversionFailureReachesListener() {
        AppsFlyerLib.setTestConversionError("timeout")
        initWith(null)

        assertEquals(listOf("timeout"), failures)
    }

    @Test
    fun enableStatusIsDecidedOnceAndPersists() {
        // A non-first install with no earlier decision is disabled: the library is not started and
        // no update arrives.
        initWith(null, firstInstall = false)
        assertEquals(DGAFStatus.Disable, DGAppsFlyer.shared().getStatus())
        assertEquals(0, af.startCount)
        assertTrue(updates.isEmpty())

        // A later first-install init does not overturn the stored Disable.
        initWith(null, firstInstall = true)
        assertEquals(DGAFStatus.Disable, DGAppsFlyer.shared().getStatus())
        assertEquals(0, af.startCount)
    }

    @Test
    fun laterInitOfEnabledInstallStillStarts() {
        initWith(null)
        // Resetting the library zeroes its counters, so the 1 below is the start made by the
        // second init.
        AppsFlyerLib.resetForTest()
        initWith(null, firstInstall = false)

        assertEquals(1, af.startCount)
    }

    @Test
    fun eeaUserConsentsOnceAndStartsAgain() {
        initWith(null)
        val context = AppContext.getContext()
        DGAppsFlyerHelper.setDMAStatus(context, true)
        // The false call after true changes neither the consent nor the start count: the two
        // starts are init plus one restart from the first call.
        DGAppsFlyerHelper.setDMAStatus(context, false)

        val consent = af.consentData
        assertTrue(consent.isUserSubjectToGDPR)
        assertEquals(true, consent.hasConsentForDataUsage)
        assertEquals(true, consent.hasConsentForAdsPersonalization)
        assertEquals(2, af.startCount)
    }

    @Test
    fun nonEeaUserIsNotSubjectToGdpr() {
        initWith(null)
        DGAppsFlyerHelper.setDMAStatus(AppContext.getContext(), false)

        // One call with false leaves the user outside GDPR and still restarts the library once.
        assertFalse(af.consentData.isUserSubjectToGDPR)
        assertEquals(2, af.startCount)
    }

    @Test
    fun isOwlOnlyWhenCampaignContainsOwlInAnyCase() {
        initWith(mapOf("af_status" to "Non-organic", "campaign" to "Spring_OwL_1"))
        // "Spring_OwL_1" contains owl when case is ignored.
        assertTrue(DGAppsFlyerHelper.isOwl())

        AppsFlyerLib.resetForTest()
        initWith(mapOf("af_status" to "Non-organic", "campaign" to "bird"))
        assertFalse(DGAppsFlyerHelper.isOwl())
    }

    @Test
    fun adRevenueReachesAppsFlyerOnlyWhenEnabled() {
        AppContext.getInstance().applicationInfo.flags =
            AppContext.getInstance().applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A proxy whose every method returns null answers all DGAdManagerListener calls without
        // overriding each one.
        val noOp = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DGAdManagerListener::class.java)) { _, _, _ -> null }
        DGAdMediationManager.init(activity, DGAdSettings(), "{}", noOp as DGAdManagerListener)
        DGAppsFlyerHelper.enableLogAdRevenue()
        val paid = DGAdInfo().apply { revenue = 0.25; networkName = "AppLovin"; currency = "USD" }

        initWith(null, adRevenue = false)
        // With ad revenue off, the paid impression produces no AppsFlyer event.
        DGAdHandler.getAdRevenueListener().onAdRevenuePaid(paid)
        ShadowLooper.idleMainLooper()
        assertTrue(af.eventLog.isEmpty())

        initWith(null, adRevenue = true)
        DGAdHandler.getAdRevenueListener().onAdRevenuePaid(paid)
        ShadowLooper.idleMainLooper()
        assertTrue(af.eventLog.single().startsWith("af_ad_revenue"))
        assertTrue(af.eventLog.single().contains("\"af_revenue\":0.25"))
        val results = ShadowLog.getLogsForTag("DGAppsFlyer").map { it.msg }.filter { it.startsWith("pushLogAdImpression") }
        // The log keeps both outcomes in order: failed for the disabled run, success for the
        // enabled one.
        assertEquals(listOf("pushLogAdImpression failed", "pushLogAdImpression success"), results)
    }

    @Test
    fun distinctIdIsSetAsAdditionalDataAfterStart() {
        initWith(null)

        // This is checked after init, so the id must be set once the library has started.
        assertEquals(TA.getDistinctId(), af.additionalData["ta_distinct_id"])
    }
}
