/*
 * Holds a product SKU and a no-ad flag; build and the setters each return the same instance, so
 * calls can be chained.
 */
package com.melteno.bean;

public class DDIapInfo {

    private String mSku = null;
    /**
     * Defaults to true, so an instance made without setNoAd reports isNoAd() as true, while the
     * SKU starts as null.
     */
    private boolean mNoAd = true;

    public static DDIapInfo build(final String sku, final boolean noAd) {
        return new DDIapInfo().setSku(sku).setNoAd(noAd);
    }


    public String getSku() {
        return mSku;
    }

    public DDIapInfo setSku(final String sku) {
        this.mSku = sku;
        return this;
    }

    public boolean isNoAd() {
        return this.mNoAd;
    }

    public DDIapInfo setNoAd(final boolean noAd) {
        this.mNoAd = noAd;
        return this;
    }
}
