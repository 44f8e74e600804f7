// Stand-in for Google Mobile Ads' RewardedAd: load fills from the ad unit id on the main looper
// (see GmaStandIn); show plays showed -> impression + paid event -> reward (GMA's default: type "",
// amount 0) -> dismissed, once per ad.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.GmaStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd extends GmaStandIn.FullScreenAd {

    protected RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback) {
        GmaStandIn.load(adUnitId, loadCallback, () -> new RewardedAd(adUnitId) { });
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // This is a fixed reward with type "" and amount 0, whatever reward the real ad unit is
        // set up to grant.
        RewardItem item = new RewardItem() {
            @Override
            public String getType() {
                return "";
            }

            @Override
            public int getAmount() {
                return 0;
            }
        };
        play(rewardListener == null ? null : () -> rewardListener.onUserEarnedReward(item));
    }
}
