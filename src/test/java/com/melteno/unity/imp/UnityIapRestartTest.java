/*
 * Sets up a second UnityIapImpl while the first one's orders stay in BillingDatabaseManager and in
 * BillingClient's shared store, then checks what that setup reports. Delivered orders the game did
 * not ack are reported again and acked ones are not. An order that failed verification is deleted.
 */
package com.melteno.unity.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.melteno.common.OrderState;
import com.melteno.database.BillingData;
import com.melteno.database.BillingDatabaseManager;

import org.junit.Test;

import java.util.Arrays;

/** Both tests restart the SDK: a new UnityIapImpl set up while the stored orders remain. */
public class UnityIapRestartTest extends IapTestBase {

    /**
     * Returns the new Recorder, so a test sees only the callbacks of the second setup.
     */
    private Recorder restart() {
        Recorder again = new Recorder();
        new UnityIapImpl().setup(activity, again);
        idle();
        return again;
    }

    @Test
    public void deliveredOrdersTheGameDidNotAckAreReportedAgainOnRestart() {
        setupIap();
        for (int i = 0; i < 2; i++) {
            BillingClient.payNextPurchase();
            iap.purchase("coins_100");
            idle();
        }
        // Of the two paid coins_100 orders only the first is acked, so the restart must report the
        // second one alone.
        UnityPurchaseImp acked = rec.finished.get(0);
        UnityPurchaseImp notAcked = rec.finished.get(1);
        iap.setIsAck(acked.getOrderId(), true);

        Recorder again = restart();

        assertEquals(1, again.finished.size());
        assertEquals(notAcked.getOrderId(), again.finished.get(0).getOrderId());
        assertEquals(notAcked.getTransId(), again.finished.get(0).getTransId());
    }

    @Test
    public void purchaseRestoredAfterARefusedRetryIsAckedOnItsOwnOrderAndNotReportedOnRestart() {
        setupIap();
        // The store owns this purchase without reporting it. The next coins_100 flow is therefore
        // refused as ITEM_ALREADY_OWNED, and restore then delivers the purchase.
        BillingClient.payNextPurchaseUnreported();
        iap.purchase("coins_100");
        idle();
        iap.purchase("coins_100"); // refused as already owned; its order stays stored
        idle();
        iap.restore();
        idle();
        for (UnityPurchaseImp delivered : rec.finished) { // the game acks every purchase it got
            iap.setIsAck(delivered.getOrderId(), true);
        }

        assertTrue(restart().finished.isEmpty());
    }

    @Test
    public void purchaseTheServerRefusesFailsVerifyAndItsOrderIsDroppedOnRestart() {
        setupIap();
        // The flow is reported OK, but its token never becomes paid or owned in the store. The
        // order must end VERIFIED_FAIL and be gone after the restart.
        BillingClient.payNextPurchaseRefunded();
        iap.purchase("coins_100");
        idle();

        assertEquals(Arrays.asList("start:coins_100", "fail:coins_100:VERIFY_FAILED"), rec.log);
        BillingData order = newestOrder();
        assertEquals(OrderState.VERIFIED_FAIL, state(order));

        restart();

        assertTrue(BillingDatabaseManager.getInstance().queryByTransId(order.getTransId()) == null);
    }
}
