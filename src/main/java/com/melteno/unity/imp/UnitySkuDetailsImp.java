/*
 * Adapts a Play Billing SkuDetails to the IUnitySkuDetails interface and pairs it with a SkuType,
 * which getSkuType converts to the Unity enum. All other getters read the wrapped details
 * directly. UnityIapImpl sends these objects to Unity with purchase events and query results.
 */
package com.melteno.unity.imp;

import com.android.billingclient.api.SkuDetails;
import com.melteno.billing.IUnitySkuDetails;
import com.melteno.billing.UnitySkuType;
import com.melteno.common.SkuType;

public class UnitySkuDetailsImp implements IUnitySkuDetails {

    private final SkuDetails skuDetails;
    private final SkuType skuType;

    public UnitySkuDetailsImp(SkuDetails skuDetails, SkuType skuType) {
        this.skuDetails = skuDetails;
        this.skuType = skuType;
    }

    @Override
    public String getOriginalJson() {
        return skuDetails.getOriginalJson();
    }

    @Override
    public String getSku() {
        return skuDetails.getSku();
    }

    @Override
    public UnitySkuType getSkuType() {
        return skuType.toUnitySkuType();
    }

    @Override
    public String getPrice() {
        return skuDetails.getPrice();
    }

    @Override
    public String getTitle() {
        return skuDetails.getTitle();
    }

    @Override
    public String getDescription() {
        return skuDetails.getDescription();
    }

    @Override
    public String getIconUrl() {
        return skuDetails.getIconUrl();
    }

    @Override
    public long getPriceAmountMicros() {
        // The price in micro-units, so 0.99 in the listed currency is 990000.
        return skuDetails.getPriceAmountMicros();
    }

    @Override
    public String getPriceCurrencyCode() {
        return skuDetails.getPriceCurrencyCode();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
