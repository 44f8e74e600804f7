package com.melteno.unity.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class UnityIapNoAdTest extends IapTestBase {

    @Test
    public void noAdSkuIsAcknowledgedNotConsumedAndRemovesAds() {
        setupIap();
        assertFalse(iap.isAdRemoved());

        BillingClient.payNextPurchase();
        iap.purchase("no_ads");
        idle();

        assertEquals(Arrays.asList("start:no_ads", "subs:null", "finish:no_ads:no_ads"), rec.log);
        List<Purchase> owned = BillingClient.getOwnedPurchases();
        assertEquals(1, owned.size());
        assertEquals("no_ads", owned.get(0).getProducts().get(0));
        assertTrue(owned.get(0).isAcknowledged());
        assertTrue(iap.isAdRemoved());
    }
}
