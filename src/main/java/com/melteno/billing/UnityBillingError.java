/*
 * Reaches the game as the last argument of UnityIapCallback.onIapPurchaseDidFail, together with
 * the failed sku and an error message.
 */
package com.melteno.billing;

/**
 * Purchase errors as reported to the Unity game; one per BillingError.
 */
public enum UnityBillingError {
    USER_CANCEL,
    BILLING_UNAVAILABLE,
    VERIFY_FAILED,
    PURCHASE_IS_NOT_EXIST,
    PURCHASE_CANNOT_USE,
    SERVICE_TIMEOUT,
    FEATURE_NOT_SUPPORTED,
    SERVICE_DISCONNECTED,
    SERVICE_UNAVAILABLE,
    ITEM_UNAVAILABLE,
    DEVELOPER_ERROR,
    ERROR,
    ITEM_ALREADY_OWNED,
    ITEM_NOT_OWNED,
    NETWORK_ERROR,
    NOT_INIT,
    SERVER_ERROR,
    UNKNOWN
}
