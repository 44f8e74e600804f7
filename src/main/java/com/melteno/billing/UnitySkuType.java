/*
 * Kind of product, returned by getSkuType on purchases and on product details.
 */
package com.melteno.billing;

public enum UnitySkuType {
    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION
}
