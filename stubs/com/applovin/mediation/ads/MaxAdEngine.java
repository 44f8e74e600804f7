// Part of the AppLovin MAX stand-in (no public counterpart): loads and shows for one MAX ad object,
// reporting through its listeners on the main looper.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.GmaStandIn;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class MaxAdEngine {
    final Map<String, Object> localExtras = new HashMap<>();
    final Map<String, String> extraParameters = new HashMap<>();
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    /** Runs after every load, filled or failed. */
    Runnable afterLoad;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Context context;
    private final boolean isView;
    private MaxAdImpl ad;

    MaxAdEngine(String adUnitId, MaxAdFormat format, Context context, boolean isView) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context;
        this.isView = isView;
        MaxStandIn.localExtras.put(adUnitId, localExtras);
    }

    boolean isReady() {
        return ad != null;
    }

    void load() {
        boolean fails = MaxStandIn.fails(adUnitId);
        post(() -> {
            MaxAdWaterfallInfo waterfall = new MaxAdWaterfallInfo("control");
            if (fails) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill", waterfall));
                }
            } else {
                String placement = MaxStandIn.networkPlacement != null ? MaxStandIn.networkPlacement : adUnitId;
                ad = new MaxAdImpl(adUnitId, format, MaxStandIn.networkName, placement, MaxStandIn.revenue,
                        waterfall, networkAd(MaxStandIn.networkName, placement));
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
                // An ad view shows what it loads at once.
                if (isView) {
                    impression(ad);
                }
            }
            if (afterLoad != null) {
                afterLoad.run();
            }
        });
    }

    /** Plays a loaded full-screen ad: displayed, impression, (reward), hidden. No-op unless ready. */
    void show(MaxReward reward) {
        MaxAdImpl shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        post(() -> {
            if (listener == null) {
                return;
            }
            // Every show event fires in one posted task with no user in between, whereas in the
            // MAX SDK onAdHidden comes only when the user closes the ad.
            listener.onAdDisplayed(shown);
            impression(shown);
            if (reward != null && listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(shown, reward);
            }
            listener.onAdHidden(shown);
        });
    }

    private void impression(MaxAdImpl shown) {
        // Each impression also fires a Google Mobile Ads paid event on the served network ad, with
        // revenue turned into micros, so 0.001 becomes 1000.
        GmaStandIn.paid(shown.networkAd, Math.round(shown.getRevenue() * 1_000_000));
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(shown);
        }
    }

    private Object networkAd(String networkName, String placement) {
        String name = networkName == null ? "" : networkName.toLowerCase(Locale.ROOT);
        if (!name.contains("admob") && !name.contains("ad manager")) {
            return null;
        }
        if (format == MaxAdFormat.INTERSTITIAL) {
            return new InterstitialAd(placement) { };
        }
        if (format == MaxAdFormat.REWARDED) {
            return new RewardedAd(placement) { };
        }
        if (name.contains("native")) {
            return new NativeAd() { };
        }
        return new AdView(context);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
