/*
 * Numeric codes 0 to 3 for which kinds of Google Play products are in use, where All (3) means
 * both. parse maps a code back to its constant.
 */
package com.melteno.googlepay;

public enum GooglePayType {
    None(0),           //无
    NonSubscription(1),     //非订阅
    Subscription(2),        //订阅
    All(3);               //非订阅 + 订阅
    private final long mValue;

    GooglePayType(long value) {
        this.mValue = value;
    }

    public long getValue() {
        return mValue;
    }

    /**
     * Returns null for unknown codes; for example, parse(2) gives Subscription and parse(5) gives
     * null.
     */
    public static GooglePayType parse(long value) {
        if (value == None.getValue()) {
            return None;
        }
        if (value == NonSubscription.getValue()) {
            return NonSubscription;
        }
        if (value == Subscription.getValue()) {
            return Subscription;
        }
        if (value == All.getValue()) {
            return All;
        }
        return null;
    }
}
