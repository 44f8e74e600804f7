/*
 * Wraps a Play Billing Purchase together with its SkuType so Unity code can read it through
 * IUnityPurchase. Most getters pass straight through to the purchase. Two values are held here
 * instead: a test-order flag and a transaction id, which UnityIapImpl fills with the profile id
 * after a purchase completes.
 */
package com.melteno.unity.imp;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.melteno.billing.IUnityPurchase;
import com.melteno.billing.UnitySkuType;
import com.melteno.common.SkuType;

public class UnityPurchaseImp implements IUnityPurchase {

    private final Purchase purchase;
    private final SkuType skuType;
    /**
     * Not read from the purchase; it stays false until setTestOrder is called.
     */
    private boolean isTestOrder;
    private String transId;

    public UnityPurchaseImp(Purchase purchase, SkuType skuType) {
        this.purchase = purchase;
        this.skuType = skuType;
    }

    @Override
    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    @Override
    public String getSku() {
        // Only the first SKU is reported, so a purchase covering several SKUs exposes just the
        // first one.
        return purchase.getSkus().get(0);
    }

    @Override
    public UnitySkuType getSkuType() {
        return skuType.toUnitySkuType();
    }

    @Override
    public String getOrderId() {
        return purchase.getOrderId();
    }

    @Override
    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    @Override
    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    @Override
    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }

    @Override
    public int getQuantity() {
        return purchase.getQuantity();
    }

    @Override
    public boolean isTestOrder() {
        return isTestOrder;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    /**
     * Falls back to an empty string when the purchase has no account identifiers.
     */
    public String getObfuscatedAccountId() {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            return "";
        }
        return accountIdentifiers.getObfuscatedAccountId();
    }

    /**
     * Uses the same empty-string fallback, for the profile id.
     */
    public String getObfuscatedProfileId() {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            return "";
        }
        return accountIdentifiers.getObfuscatedProfileId();
    }

    public void setTestOrder(boolean testOrder) {
        isTestOrder = testOrder;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getTransId() {
        return transId;
    }
}
