/*
 * Checks that the non-consumable no_ads product reaches the game once, even after an earlier
 * unpaid attempt left an order behind. BillingClient answers the first flow with USER_CANCELED
 * because no payment was allowed, and payNextPurchase lets only the second flow be paid. The paid
 * purchase must end owned and acknowledged, not consumed, and isAdRemoved must turn true.
 */
package com.melteno.unity.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.melteno.common.OrderState;
import com.melteno.database.BillingData;
import com.melteno.database.BillingDatabaseManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class UnityIapNoAdTest extends IapTestBase {

    @Test
    public void noAdSkuIsDeliveredOnceAcknowledgedNotConsumedAndRemovesAds() {
        setupIap();
        assertFalse(iap.isAdRemoved());
        iap.purchase("no_ads"); // cancelled: its order is never paid
        idle();
        BillingData cancelled = newestOrder();

        // Cleared so that the log checked below holds only the paid attempt.
        rec.log.clear();
        BillingClient.payNextPurchase();
        iap.purchase("no_ads");
        idle();

        // Delivered once, for the paid order only.
        assertEquals(Arrays.asList("start:no_ads", "subs:null", "finish:no_ads:no_ads"), rec.log);
        assertEquals(OrderState.PURCHASE, state(BillingDatabaseManager.getInstance().queryByTransId(cancelled.getTransId())));
        List<Purchase> owned = BillingClient.getOwnedPurchases();
        assertEquals(1, owned.size());
        assertEquals("no_ads", owned.get(0).getProducts().get(0));
        assertTrue(owned.get(0).isAcknowledged());
        assertTrue(iap.isAdRemoved());
    }
}
