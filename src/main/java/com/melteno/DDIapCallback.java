/*
 * Declares the billing events that carry Play Billing's own Purchase and SkuDetails types and the
 * SDK's BillingError; a failure also carries the sku and a message.
 */
package com.melteno;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melteno.common.BillingError;

/**
 * Billing events GooglePayManager reports to its host (UnityIapImpl turns them into Unity types).
 */
public interface DDIapCallback {

    void onIapSetupDidFinish(boolean isSetup);

    void onIapPurchaseDidFinish(Purchase purchase);

    void onIapPurchaseDidFail(String sku, String errorMsg, BillingError error);

    void onIapQuerySkuDetailDidSucceed(SkuDetails[] skuDetails);

    void onIapSubscriptionDidUpdate(Purchase[] purchases);
}
