/*
 * Follows a subscription from purchase to upgrade. It first buys vip_weekly with subs, which must
 * make both subscription flags true and list it in getSubscriptions straight away, then moves to
 * vip_monthly with updateSubs. BillingClient's DEFERRED replacement leaves the old purchase owned
 * but stops its renewal, while the new one renews and is acknowledged.
 */
package com.melteno.unity.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UnityIapSubsTest extends IapTestBase {

    @Test
    public void paidSubscriptionIsListedAtOnceAndUpdatedWithTheOldTokenDeferred() throws Exception {
        setupIap();
        BillingClient.payNextPurchase();
        iap.subs("vip_weekly");
        idle();
        assertEquals(Arrays.asList("start:vip_weekly", "subs:vip_weekly,", "finish:vip_weekly:vip_weekly"), rec.log);
        assertTrue(iap.isSubsSetup());
        assertTrue(iap.isSubsSupported());

        // Listed at once, without a restore.
        JSONArray subs = new JSONArray(iap.getSubscriptions());
        assertEquals(1, subs.length());
        assertEquals("vip_weekly", subs.getJSONObject(0).getString("productId"));
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip_weekly&package="
                + activity.getPackageName(), iap.getSubsUrl());

        rec.log.clear();
        // updateSubs needs the vip_weekly token still owned in the store, else the flow answers
        // ITEM_NOT_OWNED. payNextPurchase is set again because each flow uses up its own payment.
        BillingClient.payNextPurchase();
        iap.updateSubs("vip_weekly", "vip_monthly");
        idle();

        assertEquals("finish:vip_monthly:vip_monthly", rec.log.get(rec.log.size() - 1));
        // Keyed by product, so the checks below do not depend on the store's order of owned
        // purchases.
        Map<String, Purchase> owned = new HashMap<>();
        for (Purchase purchase : BillingClient.getOwnedPurchases()) {
            owned.put(purchase.getProducts().get(0), purchase);
        }
        // DEFERRED with the old token: the old subscription stays until its period ends, not renewing.
        assertFalse(owned.get("vip_weekly").isAutoRenewing());
        assertTrue(owned.get("vip_monthly").isAutoRenewing());
        assertTrue(owned.get("vip_monthly").isAcknowledged());
    }
}
