// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: loads fill from the unit id (see MaxStandIn);
// ready once loaded until shown; a show plays displayed -> revenue -> hidden on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    private final MaxAdEngine engine;

    public MaxInterstitialAd(String adUnitId, Context context) {
        engine = new MaxAdEngine(adUnitId, MaxAdFormat.INTERSTITIAL, context, false);
    }

    public void setListener(MaxAdListener listener) {
        engine.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        engine.revenueListener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        engine.localExtras.put(key, value);
    }

    public void loadAd() {
        engine.load();
    }

    public boolean isReady() {
        return engine.isReady();
    }

    public void showAd(Activity activity) {
        // The activity is ignored here, while MAX presents the ad in it.
        engine.show(null);
    }
}
