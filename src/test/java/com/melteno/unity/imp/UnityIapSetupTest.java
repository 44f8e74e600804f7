/*
 * Covers setup and the failures around it. Setup reports success and the details of the configured
 * skus only, and billing keeps working after another activity opens and closes over the game. A
 * purchase before setup fails with NOT_INIT. A sku without details fails with SERVER_ERROR, closes
 * the first dialog shown and leaves the error alert open.
 */
package com.melteno.unity.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.melteno.iap.googleplay.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

public class UnityIapSetupTest extends IapTestBase {

    @Test
    public void setupConnectsAndReportsTheConfiguredSkuDetails() {
        assertFalse(iap.isIapSupported());

        iap.setup(activity, rec);
        idle();

        // gems_500 is in the store but not configured: it is not asked for.
        assertEquals(Arrays.asList("setup:true", "details:coins_100,no_ads,vip_weekly,vip_monthly,"), rec.log);
        assertTrue(iap.isIapSetup());
        assertTrue(iap.isIapSupported());
        // Setup alone leaves both subscription flags false; UnityIapSubsTest sees them turn true
        // after a subscription purchase.
        assertFalse(iap.isSubsSupported());
        assertFalse(iap.isSubsSetup());
    }

    @Test
    public void billingOutlivesAnotherActivityClosingOverTheGame() {
        setupIap();
        // A full-screen ad or the store's purchase sheet opens over the game and closes.
        game.pause();
        // The extra activity runs its whole lifecycle. Had that ended the billing connection,
        // BillingClient would answer the purchase below with SERVICE_DISCONNECTED.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        game.resume();

        BillingClient.payNextPurchase();
        iap.purchase("coins_100");
        idle();

        assertTrue(iap.isIapSupported());
        assertEquals("finish:coins_100:coins_100", rec.log.get(rec.log.size() - 1));
    }

    @Test
    public void purchaseBeforeSetupFailsNotInit() {
        // Only the callback is set. The failure is checked without idle, so it must arrive within
        // the purchase call itself.
        iap.unityIapCallback = rec;

        iap.purchase("coins_100");

        assertEquals(Collections.singletonList("fail:coins_100:NOT_INIT"), rec.log);
    }

    @Test
    public void skuWithoutDetailsFailsWithServerErrorAndTheErrorDialog() {
        setupIap();

        iap.purchase("gems_500");
        // Taken before idle, while it is still the first dialog shown, so the test can check
        // afterwards that it was closed.
        Dialog indicator = ShadowDialog.getShownDialogs().get(0);
        idle();

        assertEquals(Arrays.asList("start:gems_500", "fail:gems_500:SERVER_ERROR"), rec.log);
        assertEquals("-1:skuDetails is null", rec.lastFailMessage);
        assertFalse(indicator.isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dlg_iab_error_tips), shadowOf(dialog).getMessage().toString());
    }
}
