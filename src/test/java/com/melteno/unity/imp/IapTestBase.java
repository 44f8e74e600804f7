/*
 * Before each test, the base class adds five products to BillingClient's catalogue and builds the
 * activity. Subclasses must call setupIap before they purchase. It runs setup on the main looper
 * and then clears the log, so assertions see only the test's own callbacks. Results are read back
 * from the order database with newestOrder, and state turns a stored row into its OrderState.
 */
package com.melteno.unity.imp;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.melteno.billing.IUnityPurchase;
import com.melteno.billing.IUnitySkuDetails;
import com.melteno.billing.UnityBillingError;
import com.melteno.billing.UnityIapCallback;
import com.melteno.common.OrderState;
import com.melteno.database.BillingData;
import com.melteno.database.BillingDatabaseManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives UnityIapImpl as the game does: an activity AppContext tracks, the store catalogue filled,
 * and a Unity callback that records what it is told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class IapTestBase {
    protected ActivityController<Activity> game;
    protected Activity activity;
    protected final Recorder rec = new Recorder();
    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh UnityIapImpl
     * and an empty Recorder.
     */
    protected final UnityIapImpl iap = new UnityIapImpl();

    @Before
    public void setUpStoreAndGame() {
        // Prices are given in micros: 990000 becomes the price text $0.99.
        product("coins_100", "inapp", 990000);
        product("no_ads", "inapp", 2990000);
        product("vip_weekly", "subs", 1990000);
        product("vip_monthly", "subs", 4990000);
        product("gems_500", "inapp", 4990000); // in the store, not configured by the game
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
    }

    /**
     * Uses the US locale so %.2f always writes a dot; 4990000 micros gives the price "$4.99" with
     * price_amount_micros 4990000, and the title repeats the sku.
     */
    private static void product(String sku, String type, long micros) {
        BillingClient.addProduct(String.format(java.util.Locale.US, "{\"productId\":\"%s\",\"type\":\"%s\","
                + "\"title\":\"%s\",\"description\":\"d\",\"price\":\"$%.2f\",\"price_amount_micros\":%d,"
                + "\"price_currency_code\":\"USD\"}", sku, type, sku, micros / 1e6, micros));
    }

    protected void setupIap() {
        iap.setup(activity, rec);
        idle();
        rec.log.clear();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the row with the highest id, or null when the table is empty.
     */
    protected static BillingData newestOrder() {
        List<BillingData> rows = BillingDatabaseManager.getInstance().queryAll();
        BillingData newest = null;
        for (BillingData row : rows) {
            if (newest == null || row.getId() > newest.getId()) {
                newest = row;
            }
        }
        return newest;
    }

    /**
     * Looks up the enum constant whose value matches the stored integer; null if none does.
     */
    protected static OrderState state(BillingData row) {
        for (OrderState state : OrderState.values()) {
            if (state.getValue() == row.getOrderState()) {
                return state;
            }
        }
        return null;
    }

    /** The Unity side: records each callback as one line. */
    protected static final class Recorder implements UnityIapCallback {
        final List<String> log = new ArrayList<>();
        /**
         * The callback casts every purchase to UnityPurchaseImp, so other IUnityPurchase
         * implementations would throw ClassCastException here.
         */
        final List<UnityPurchaseImp> finished = new ArrayList<>();
        /**
         * Holds only the most recent error text.
         */
        String lastFailMessage;

        @Override
        public void onIapSetupDidFinish(boolean isSetup) {
            log.add("setup:" + isSetup);
        }

        @Override
        public void onIapPurchaseDidStart(String sku, IUnitySkuDetails skuDetails) {
            log.add("start:" + sku);
        }

        @Override
        public void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails skuDetails) {
            finished.add((UnityPurchaseImp) purchase);
            // A null skuDetails is logged as "null".
            log.add("finish:" + purchase.getSku() + ":" + (skuDetails == null ? null : skuDetails.getSku()));
        }

        @Override
        public void onIapPurchaseDidFail(String sku, IUnitySkuDetails skuDetails, String errorMsg,
                UnityBillingError error) {
            lastFailMessage = errorMsg;
            log.add("fail:" + sku + ":" + error);
        }

        @Override
        public void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] skuDetails) {
            StringBuilder skus = new StringBuilder("details:");
            for (IUnitySkuDetails details : skuDetails) {
                // Each sku is followed by a comma, the last one included.
                skus.append(details.getSku()).append(',');
            }
            log.add(skus.toString());
        }

        @Override
        public void onIapSubscriptionDidUpdate(IUnityPurchase[] purchases) {
            StringBuilder skus = new StringBuilder("subs:");
            // A null array is logged as subs:null, which the consumable test expects.
            if (purchases == null) {
                skus.append("null");
            } else {
                for (IUnityPurchase purchase : purchases) {
                    skus.append(purchase.getSku()).append(',');
                }
            }
            log.add(skus.toString());
        }
    }
}
