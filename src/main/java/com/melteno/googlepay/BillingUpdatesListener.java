/*
 * Callbacks BillingManager uses to report setup, product details, purchases, consumes and
 * acknowledgements, plus a verification step. onVerifyPurchase receives purchases with the
 * sku-to-order map and calls successCallback for each purchase it accepts.
 */
package com.melteno.googlepay;

import android.util.ArrayMap;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melteno.common.Callback;

import java.util.List;

public interface BillingUpdatesListener extends PurchasesUpdatedListener, SkuDetailsResponseListener {

    void onBillingSetupFinished();

    /**
     * BillingManager calls this while restoring database orders, with a purchase rebuilt from the
     * stored record.
     */
    void onBillingFinish(Purchase purchase);

    void onAcknowledgePurchase(Purchase purchase, BillingResult billingResult);

    void onConsumePurchase(Purchase purchase, BillingResult billingResult);

    /**
     * Each successCallback call makes BillingManager cache that purchase and report it alone
     * through onPurchasesUpdated.
     */
    void onVerifyPurchase(List<Purchase> purchases, ArrayMap<String, String> transIdMap, Callback<Purchase> successCallback);
}
