// Stand-in for Google Play Billing's BillingClientStateListener: the listener told when the billing service connects or drops.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
