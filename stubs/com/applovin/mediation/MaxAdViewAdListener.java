// Stand-in for the AppLovin MAX SDK's MaxAdViewAdListener: MaxAdListener plus expand/collapse of a
// banner.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
