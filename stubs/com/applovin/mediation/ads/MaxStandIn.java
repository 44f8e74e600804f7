// Test controls of the AppLovin MAX stand-in (no counterpart in the SDK): what a MAX load fills with
// (network name, network placement, revenue), which loads fail, and the local extra parameters an ad
// object was given.
package com.applovin.mediation.ads;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MaxStandIn {
    static final Map<String, Map<String, Object>> localExtras = new HashMap<>();
    private static final Set<String> failingUnits = new HashSet<>();
    private static boolean failAll;
    static String networkName;
    static String networkPlacement;
    static double revenue;

    static {
        reset();
    }

    private MaxStandIn() {
    }

    /** Back to: every load fills from "AppLovin" at the unit id as placement, revenue 0.001. */
    public static void reset() {
        failingUnits.clear();
        failAll = false;
        networkName = "AppLovin";
        networkPlacement = null;
        revenue = 0.001;
        localExtras.clear();
        MaxRewardedAd.instances.clear();
    }

    /** Loads of this unit id fail with NO_FILL from now on; null makes every load fail. */
    public static void failLoads(String adUnitId) {
        if (adUnitId == null) {
            failAll = true;
        } else {
            failingUnits.add(adUnitId);
        }
    }

    /**
     * What the next loads report. A name containing "AdMob" or "Ad Manager" serves a Google Mobile Ads
     * object as MaxAdImpl.networkAd. A null placement means the unit id.
     */
    public static void setNetwork(String name, String placement, double revenuePerImpression) {
        networkName = name;
        networkPlacement = placement;
        revenue = revenuePerImpression;
    }

    /** The local extra parameters of the last ad object made for this unit id (null if none). */
    public static Map<String, Object> getLocalExtraParameters(String adUnitId) {
        return localExtras.get(adUnitId);
    }

    static boolean fails(String adUnitId) {
        return failAll || failingUnits.contains(adUnitId);
    }
}
