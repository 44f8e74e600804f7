// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: one instance per unit id; loads fill from the
// unit id (see MaxStandIn); ready once loaded until shown; a show plays displayed -> revenue ->
// reward (MAX's default: label "", amount 0) -> hidden on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final MaxAdEngine engine;

    private MaxRewardedAd(String adUnitId, Context context) {
        engine = new MaxAdEngine(adUnitId, MaxAdFormat.REWARDED, context, false);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Context context) {
        return instances.computeIfAbsent(adUnitId, id -> new MaxRewardedAd(id, context));
    }

    public void setListener(MaxRewardedAdListener listener) {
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
        engine.show(new MaxReward("", 0));
    }
}
