/*
 * Read-only product details handed to the game; getPrice is the display string and
 * getPriceAmountMicros the amount.
 */
package com.melteno.billing;

/**
 * Product details as the Unity game sees them.
 */
public interface IUnitySkuDetails {

    String getOriginalJson();

    String getSku();

    UnitySkuType getSkuType();

    String getPrice();

    String getTitle();

    String getDescription();

    String getIconUrl();

    long getPriceAmountMicros();

    String getPriceCurrencyCode();
}
