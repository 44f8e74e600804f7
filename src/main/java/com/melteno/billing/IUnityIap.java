/*
 * Declares the billing calls the game makes. setup takes the callback through which purchase,
 * query and subscription results are reported, while the is* and get* methods return their answers
 * directly.
 */
package com.melteno.billing;

import android.content.Context;

/**
 * The in-app purchase API the Unity game calls.
 */
public interface IUnityIap {

    void setup(Context context, UnityIapCallback unityIapCallback);

    void setIsAck(String orderId, boolean ack);

    boolean isIapSetup();

    boolean isSubsSetup();

    boolean isIapSupported();

    boolean isSubsSupported();

    boolean isAdRemoved();

    String getSubsUrl();

    void purchase(String sku);

    void purchase(String sku, String payload);

    void subs(String sku);

    void subs(String sku, String payload);

    void updateSubs(String oldSku, String sku);

    void updateSubs(String oldSku, String sku, String payload);

    void querySkuDetails(String[] skuArray);

    void restore();

    String getSubscriptions();

    void testReset();
}
