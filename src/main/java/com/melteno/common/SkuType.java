/*
 * Three kinds of purchasable item. toUnitySkuType maps each one to the UnitySkuType of the same
 * name, and CONSUMABLE is handled by the default branch.
 */
package com.melteno.common;

import com.melteno.billing.UnitySkuType;

public enum SkuType {

    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION;

    public UnitySkuType toUnitySkuType() {
        switch (this) {
            case ENTITLED:
                return UnitySkuType.ENTITLED;
            case SUBSCRIPTION:
                return UnitySkuType.SUBSCRIPTION;
            default:
                return UnitySkuType.CONSUMABLE;
        }
    }
}
