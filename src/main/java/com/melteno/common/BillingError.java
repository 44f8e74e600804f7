/*
 * Billing error kinds, each carrying a fixed integer code, with two mappings: toBillingError turns
 * a Play Billing response code into one of these values, and toUnityBillingError turns a value
 * into the UnityBillingError constant of the same name. Response codes with no branch of their
 * own, including OK, come out as UNKNOWN.
 */
package com.melteno.common;

import com.android.billingclient.api.BillingClient;
import com.melteno.billing.UnityBillingError;

public enum BillingError {
    USER_CANCEL(1),
    BILLING_UNAVAILABLE(2),
    VERIFY_FAILED(3),
    PURCHASE_IS_NOT_EXIST(4), // 购买的商品不存在
    PURCHASE_CANNOT_USE(5), // 购买的商品不支持
    SERVICE_TIMEOUT(6), // 服务连接超时
    FEATURE_NOT_SUPPORTED(7), // 功能不支持
    SERVICE_DISCONNECTED(8), // 服务连接断开
    SERVICE_UNAVAILABLE(9), // 服务不可用
    ITEM_UNAVAILABLE(10), // 商品不可用
    DEVELOPER_ERROR(11), // 开发者错误
    ERROR(12),
    ITEM_ALREADY_OWNED(13), // 商品已拥有
    ITEM_NOT_OWNED(14), // 商品未拥有
    NETWORK_ERROR(15), // 网络连接错误
    NOT_INIT(16), // 未初始化
    SERVER_ERROR(17), // 服务器错误
    /**
     * Uses 99 instead of the next number, which keeps it outside the 1–17 range used by the other
     * constants.
     */
    UNKNOWN(99);

    /**
     * Set per constant and independent of ordinal(), so reordering the constants leaves the codes
     * unchanged; getCode returns this same value.
     */
    public final int code;

    BillingError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Maps each constant one-to-one by name. UNKNOWN reaches the default branch, and so would any
     * constant added later without its own case.
     */
    public UnityBillingError toUnityBillingError() {
        switch (this) {
            case USER_CANCEL:
                return UnityBillingError.USER_CANCEL;
            case BILLING_UNAVAILABLE:
                return UnityBillingError.BILLING_UNAVAILABLE;
            case VERIFY_FAILED:
                return UnityBillingError.VERIFY_FAILED;
            case PURCHASE_IS_NOT_EXIST:
                return UnityBillingError.PURCHASE_IS_NOT_EXIST;
            case FEATURE_NOT_SUPPORTED:
                return UnityBillingError.FEATURE_NOT_SUPPORTED;
            case PURCHASE_CANNOT_USE:
                return UnityBillingError.PURCHASE_CANNOT_USE;
            case SERVICE_TIMEOUT:
                return UnityBillingError.SERVICE_TIMEOUT;
            case SERVICE_DISCONNECTED:
                return UnityBillingError.SERVICE_DISCONNECTED;
            case SERVICE_UNAVAILABLE:
                return UnityBillingError.SERVICE_UNAVAILABLE;
            case ITEM_UNAVAILABLE:
                return UnityBillingError.ITEM_UNAVAILABLE;
            case DEVELOPER_ERROR:
                return UnityBillingError.DEVELOPER_ERROR;
            case ERROR:
                return UnityBillingError.ERROR;
            case ITEM_ALREADY_OWNED:
                return UnityBillingError.ITEM_ALREADY_OWNED;
            case ITEM_NOT_OWNED:
                return UnityBillingError.ITEM_NOT_OWNED;
            case NETWORK_ERROR:
                return UnityBillingError.NETWORK_ERROR;
            case NOT_INIT:
                return UnityBillingError.NOT_INIT;
            case SERVER_ERROR:
                return UnityBillingError.SERVER_ERROR;
            default:
                return UnityBillingError.UNKNOWN;
        }
    }


    /**
     * Compares the response code against each listed BillingClient code in turn. For example,
     * USER_CANCELED gives USER_CANCEL and ITEM_ALREADY_OWNED gives ITEM_ALREADY_OWNED.
     * VERIFY_FAILED, PURCHASE_IS_NOT_EXIST, PURCHASE_CANNOT_USE, NOT_INIT and SERVER_ERROR are
     * never returned here, so code that needs them must set them directly.
     */
    public static BillingError toBillingError(int responseCode) {
        if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            return USER_CANCEL;
        } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            return BILLING_UNAVAILABLE;
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            return SERVICE_UNAVAILABLE;
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            return SERVICE_DISCONNECTED;
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            return SERVICE_TIMEOUT;
        } else if (responseCode == BillingClient.BillingResponseCode.ERROR) {
            return ERROR;
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            return ITEM_UNAVAILABLE;
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            return ITEM_NOT_OWNED;
        } else if (responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR) {
            return NETWORK_ERROR;
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            return ITEM_ALREADY_OWNED;
        } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            return DEVELOPER_ERROR;
        } else if (responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            return FEATURE_NOT_SUPPORTED;
        } else {
            // Also reached for OK, because success has no branch, so a successful code passed in
            // here is reported as UNKNOWN.
            return UNKNOWN;
        }
    }
}
