/*
 * Receives the setup outcome, each purchase's start, finish or failure with its product details,
 * queried details, and subscription updates.
 */
package com.melteno.billing;

/**
 * Implemented by the host (the Unity game) and handed to IUnityIap.setup.
 */
public interface UnityIapCallback {

    void onIapSetupDidFinish(boolean isSetup);

    void onIapPurchaseDidStart(String sku, IUnitySkuDetails skuDetails);

    void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails skuDetails);

    void onIapPurchaseDidFail(String sku, IUnitySkuDetails skuDetails, String errorMsg, UnityBillingError error);

    void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] skuDetails);

    void onIapSubscriptionDidUpdate(IUnityPurchase[] purchases);
}
