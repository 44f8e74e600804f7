/*
 * Checks that testReset undoes a paid no_ads purchase: ads come back, the store owns nothing
 * afterwards, and a toast names no_ads.
 */
package com.melteno.unity.imp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UnityIapTestResetTest extends IapTestBase {

    @Test
    public void testResetClearsNoAdAndConsumesEveryOwnedPurchase() {
        setupIap();
        BillingClient.payNextPurchase();
        iap.purchase("no_ads");
        idle();
        assertTrue(iap.isAdRemoved());

        iap.testReset();
        idle();

        assertFalse(iap.isAdRemoved());
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no_ads"));
    }
}
