/*
 * Checks that querySkuDetails reports details again after setup. It also checks that restore finds
 * a purchase the store owns but never reported, delivers it on the order the purchase call
 * created, consumes it and leaves no dialog open.
 */
package com.melteno.unity.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.melteno.common.OrderState;
import com.melteno.database.BillingData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

public class UnityIapRestoreTest extends IapTestBase {

    @Test
    public void querySkuDetailsAnswersAgainAndRestoreDeliversAnUndeliveredPurchase() {
        setupIap();
        // Only coins_100 is asked for, yet the recorded answer lists all four configured skus.
        iap.querySkuDetails(new String[]{"coins_100"});
        idle();
        assertEquals(Collections.singletonList("details:coins_100,no_ads,vip_weekly,vip_monthly,"), rec.log);

        // Paid at the store, but the app never heard of it.
        rec.log.clear();
        BillingClient.payNextPurchaseUnreported();
        iap.purchase("coins_100");
        idle();
        assertEquals(Collections.singletonList("start:coins_100"), rec.log);
        assertEquals(1, BillingClient.getOwnedPurchases().size());

        iap.restore();
        idle();

        assertEquals(Arrays.asList("start:coins_100", "subs:null", "finish:coins_100:coins_100"), rec.log);
        BillingData order = newestOrder();
        assertEquals(OrderState.CONSUMED, state(order));
        assertEquals(order.getTransId(), rec.finished.get(0).getTransId());
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        // No dialog may still be showing once restore is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
