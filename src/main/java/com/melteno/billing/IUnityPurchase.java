/*
 * Read-only view of one purchase, handed to the game in purchase and subscription callbacks.
 */
package com.melteno.billing;

/**
 * A purchase as the Unity game sees it.
 */
public interface IUnityPurchase {

    String getOriginalJson();

    String getSku();

    UnitySkuType getSkuType();

    String getOrderId();

    String getPurchaseToken();

    long getPurchaseTime();

    boolean isAutoRenewing();

    int getQuantity();

    boolean isTestOrder();
}
