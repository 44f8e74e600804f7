/*
 * Stored ints come from value, not from the ordinal, so each constant's number must stay fixed.
 */
package com.melteno.common;

/**
 * State of a stored order (BillingData.order_state holds getValue()).
 */
public enum OrderState {
    PURCHASE(0),
    VERIFIED_SUCCESS(1),
    VERIFIED_FAIL(2),
    FINISHED(3),
    CONSUMED(4);

    private final int value;

    OrderState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
