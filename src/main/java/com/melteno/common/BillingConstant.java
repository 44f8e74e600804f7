/*
 * Shared billing constants: metadata key names for the no-ad flag, a key and the SKU lists, a key
 * for stored SKU details, reconnect timing bounds, and the field names read from a purchase
 * record.
 */
package com.melteno.common;

public interface BillingConstant {

    String kIabMetaData_Noad = "com.melteno.iab.noad";

    String kIabMetaData_Key = "com.melteno.iab.key";

    String kIabMetaData_Skus_Non_Consumable = "com.melteno.iab.skus.non_consumable";

    String kIabMetaData_Skus_Noad = "com.melteno.iab.skus.noad";

    String kIabMetaData_Skus_InApp = "com.melteno.iab.skus.inapp";

    String kIabMetaData_Skus_Subs = "com.melteno.iab.skus.subs";


    String kInAppSkuDetails = "InAppSkuDetails_V5";

    long RECONNECT_TIMER_START_MS = 1000L;
    /**
     * Equals 900000 ms, which is 900 times the 1000 ms start value above.
     */
    long RECONNECT_TIMER_MAX_TIME_MS = 1000L * 60L * 15L; //retry for 15 minutes to connect the play store

    String ORIGINAL_ORDERID = "orderId";
    String ORIGINAL_PURCHASETIME = "purchaseTime";
    String ORIGINAL_PURCHASETOKEN = "purchaseToken";
    String ORIGINAL_AUTORENEWING = "autoRenewing";
    String ORIGINAL_SKU = "productId";
}
