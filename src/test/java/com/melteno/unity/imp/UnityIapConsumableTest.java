/*
 * Checks a consumable purchase end to end. The first purchase is left unpaid by the store; the
 * second is paid through payNextPurchase. While the second runs, the test steps the main looper
 * one task at a time and records each change in the stored order's state. It also checks that the
 * progress dialog opens and closes, that the callbacks arrive in order, and that the purchase ends
 * up consumed.
 */
package com.melteno.unity.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.melteno.common.OrderState;
import com.melteno.database.BillingData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnityIapConsumableTest extends IapTestBase {

    @Test
    public void unpaidPurchaseIsCancelledAndPaidOneIsVerifiedDeliveredAndConsumed() {
        setupIap();

        iap.purchase("coins_100");
        // The progress dialog is already showing before the looper runs any billing work.
        Dialog indicator = ShadowDialog.getLatestDialog();
        assertTrue(indicator.isShowing());
        idle();

        // The store answers unpaid unless the test lets it take payment.
        assertEquals(Arrays.asList("start:coins_100", "fail:coins_100:USER_CANCEL"), rec.log);
        assertFalse(indicator.isShowing());
        BillingData cancelled = newestOrder();
        // An unpaid order stays in state PURCHASE.
        assertEquals(OrderState.PURCHASE, state(cancelled));

        rec.log.clear();
        BillingClient.payNextPurchase();
        iap.purchase("coins_100");
        List<OrderState> states = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            BillingData order = newestOrder();
            // The cancelled row is skipped in case it is still the newest before the new order is
            // stored; a state is added only when it differs from the last one.
            if (order.getId() != cancelled.getId() && (states.isEmpty() || states.get(states.size() - 1) != state(order))) {
                states.add(state(order));
            }
        }

        assertEquals(Arrays.asList(OrderState.PURCHASE, OrderState.VERIFIED_SUCCESS, OrderState.FINISHED,
                OrderState.CONSUMED), states);
        assertEquals(Arrays.asList("start:coins_100", "subs:null", "finish:coins_100:coins_100"), rec.log);
        BillingData order = newestOrder();
        UnityPurchaseImp purchase = rec.finished.get(0);
        assertEquals(order.getTransId(), purchase.getTransId());
        assertEquals(order.getOrderId(), purchase.getOrderId());
        // An empty owned-purchase list shows the coins were consumed.
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
