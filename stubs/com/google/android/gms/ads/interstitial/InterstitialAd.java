// Stand-in for Google Mobile Ads' InterstitialAd: load fills from the ad unit id on the main looper
// (see GmaStandIn); show plays showed -> impression + paid event -> dismissed, once per ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.GmaStandIn;

public abstract class InterstitialAd extends GmaStandIn.FullScreenAd {

    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        // The context and adRequest are ignored: no request is made, and fill depends only on
        // GmaStandIn's failure settings.
        GmaStandIn.load(adUnitId, loadCallback, () -> new InterstitialAd(adUnitId) { });
    }

    public void show(Activity activity) {
        play(null);
    }
}
