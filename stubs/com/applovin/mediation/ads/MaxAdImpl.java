// Stand-in for the AppLovin MAX SDK's internal MaxAd implementation: the filled ad, with the mediated
// network's own ad object in `networkAd` (a Google Mobile Ads InterstitialAd / RewardedAd / AdView /
// NativeAd when the network is AdMob or Google Ad Manager, else null).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;

public final class MaxAdImpl implements MaxAd {
    public final Object networkAd;
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final String networkPlacement;
    private final double revenue;
    private final MaxAdWaterfallInfo waterfall;

    MaxAdImpl(String adUnitId, MaxAdFormat format, String networkName, String networkPlacement,
              double revenue, MaxAdWaterfallInfo waterfall, Object networkAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.revenue = revenue;
        this.waterfall = waterfall;
        this.networkAd = networkAd;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getNetworkName() {
        return networkName;
    }

    @Override
    public String getNetworkPlacement() {
        return networkPlacement;
    }

    /** The publisher placement passed to showAd; the callers pass none. */
    @Override
    public String getPlacement() {
        return null;
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public String getRevenuePrecision() {
        // This is always "exact" here, while MAX also reports "publisher_defined", "estimated" or
        // "undefined", depending on where the value came from.
        return "exact";
    }

    @Override
    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
