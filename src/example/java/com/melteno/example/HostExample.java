/*
 * Drives the SDK end to end under Robolectric, playing the Unity game's part. It registers store
 * products, sets up billing, queries and buys one product, then starts ad mediation and shows
 * interstitial, rewarded and banner ads, and finally starts the AppsFlyer helper. Every callback
 * only prints a line tagged [host]. Between calls, idle drains the main looper, and for ads it
 * also advances the simulated clock, so asynchronous callbacks print in a fixed order. The load
 * callback records each ad type's transaction id in loaded, and the later show calls hand that id
 * back.
 */
package com.melteno.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.melteno.appsflyerhelper.DGAppsFlyerHelper;
import com.melteno.billing.IUnityIap;
import com.melteno.billing.IUnityPurchase;
import com.melteno.billing.IUnitySkuDetails;
import com.melteno.billing.UnityBillingError;
import com.melteno.billing.UnityIapCallback;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdSettings;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.unity.imp.UnityIapImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the host's (the Unity game's) part, and nothing more: the app starts, then the game calls the SDK
 * as it would and prints every callback. Run with `mvn -q -Pexample test` (Android runs under Robolectric,
 * the app's manifest is src/test/AndroidManifest.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Ad config handed verbatim to DGAdMediationManager.init; each ad type lists its unit ids as
     * an array, and rewarded video also carries a requestStartDelay array.
     */
    private static final String AD_CONFIG = "{\"max\": {\"amazonAppId\": \"amazon-app\","
            + " \"rewardedVideoConfig\": {\"unitId\": [\"rv-unit\"], \"requestStartDelay\": [1]},"
            + " \"interstitialConfig\": {\"unitId\": [\"fs-unit\"], \"amazonUnitId\": [\"amazon-fs\"]},"
            + " \"bannerConfig\": {\"unitId\": [\"banner-unit\"]}}}";

    /**
     * Transaction id of the latest loaded ad per type, written by AdListener.onAdLoaded and read
     * by the show calls; a later load of the same type overwrites it, and a type that has not
     * loaded yet yields null.
     */
    private final Map<DGAdType, String> loaded = new HashMap<>();

    /**
     * JUnit entry point: the Robolectric runner supplies the Android environment, and main holds
     * the whole scenario.
     */
    @Test
    public void run() {
        main();
    }

    public void main() {
        // Builds an activity and drives it through create, start and resume, so the SDK gets a
        // live Activity as it would in the game.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The products as a developer sets them up in the store console.
        BillingClient.addProduct(product("coins_100", "inapp", "100 coins", 990000));
        BillingClient.addProduct(product("no_ads", "inapp", "No ads", 2990000));
        // Prices are given in micros; product turns 4990000 into the price string $4.99.
        BillingClient.addProduct(product("vip_weekly", "subs", "VIP weekly", 4990000));

        IUnityIap iap = new UnityIapImpl();
        // Every billing result comes back only through this callback, and each method prints what
        // it receives.
        iap.setup(activity, new UnityIapCallback() {
            public void onIapSetupDidFinish(boolean isSetup) {
                print("iap setup finished: " + isSetup);
            }

            public void onIapPurchaseDidStart(String sku, IUnitySkuDetails skuDetails) {
                print("iap purchase started: " + sku);
            }

            public void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails skuDetails) {
                print("iap purchase finished: " + purchase.getSku() + " order " + purchase.getOrderId());
            }

            public void onIapPurchaseDidFail(String sku, IUnitySkuDetails skuDetails, String errorMsg, UnityBillingError error) {
                print("iap purchase failed: " + sku + " " + error + " (" + errorMsg + ")");
            }

            public void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] skuDetails) {
                StringBuilder skus = new StringBuilder();
                for (IUnitySkuDetails details : skuDetails) {
                    skus.append(' ').append(details.getSku()).append('=').append(details.getPrice());
                }
                print("iap sku details:" + skus);
            }

            public void onIapSubscriptionDidUpdate(IUnityPurchase[] purchases) {
                // A null array counts as zero subscriptions.
                print("iap subscriptions updated: " + (purchases == null ? 0 : purchases.length));
            }
        });
        // Runs what setup posted to the main looper, so setup reports before the query starts; the
        // same idle follows each billing call, so its callback prints before the next step.
        idle(Duration.ZERO);
        iap.querySkuDetails(new String[]{"coins_100", "no_ads"});
        idle(Duration.ZERO);
        iap.purchase("coins_100");
        idle(Duration.ZERO);
        // Synchronous reads, made after the purchase's callbacks have run.
        print("isAdRemoved: " + iap.isAdRemoved());
        print("subscriptions: " + iap.getSubscriptions());

        // Registered before init, so it is in place before any ad can load or show.
        DGAdMediationManager.addAdRevenueListener(data ->
                print("ad revenue: " + data.getAdType() + " " + data.getAdUnitId() + " " + data.getRevenue() + " " + data.getCurrency()));
        DGAdMediationManager.init(activity, new DGAdSettings("applovin-sdk-key"), AD_CONFIG, new AdListener());
        // Advances the simulated clock two seconds and runs the tasks due, giving init and the
        // first loads time to report, so that onAdLoaded can fill loaded before the shows read it.
        idle(Duration.ofSeconds(2));
        // Passes the transaction id from the interstitial's load; if no interstitial loaded within
        // the two seconds, null is passed.
        DGAdMediationManager.show("fs-token", null, DGAdType.Interstitial, loaded.get(DGAdType.Interstitial));
        idle(Duration.ofSeconds(1));
        DGAdMediationManager.show("rv-token", null, DGAdType.RewardedVideo, loaded.get(DGAdType.RewardedVideo));
        idle(Duration.ofSeconds(1));
        // Banners are shown with no transaction id.
        DGAdMediationManager.show("banner-token", null, DGAdType.Banner, null);
        idle(Duration.ofSeconds(1));
        DGAdMediationManager.hideBanner();
        print("banner hidden");

        DGAppsFlyerHelper.INSTANCE.init(false, true, new DGAppsFlyerHelper.Listener() {
            public void onAFConversionSuccess(JSONObject updateData, Map<String, ?> rawData) {
                print("appsflyer conversion: " + updateData);
            }

            public void onAFConversionFailure(String error) {
                print("appsflyer conversion failed: " + error);
            }
        });
        // Drains the main looper once more, so callbacks posted by the AppsFlyer init print before
        // the test ends.
        idle(Duration.ZERO);
    }

    /**
     * Prints every ad event; only onAdLoaded keeps state, the transaction id per ad type in
     * loaded.
     */
    private final class AdListener implements DGAdManagerListener {
        public void onSdkInitStart(String mediation) {
            print("ad sdk init start: " + mediation);
        }

        public void onSdkInitComplete(String mediation) {
            print("ad sdk init complete: " + mediation);
        }

        public void onAdStartLoad(DGAdType adType, String mediation) {
            print("ad start load: " + adType + " " + mediation);
        }

        public void onAdLoaded(DGAdInfo adInfo) {
            // Stored before printing and keyed by type, so the next show of that type uses this
            // ad.
            loaded.put(adInfo.getAdType(), adInfo.getTransactionId());
            print("ad loaded: " + describe(adInfo));
        }

        public void onAdLoadFailed(String unitId, String message) {
            print("ad load failed: " + unitId + " " + message);
        }

        public void onAdDisplayed(DGAdInfo adInfo) {
            print("ad displayed: " + describe(adInfo));
        }

        public void onAdDisplayFailed(DGAdInfo adInfo) {
            print("ad display failed: " + describe(adInfo));
        }

        public void onAdHidden(DGAdInfo adInfo) {
            print("ad hidden: " + describe(adInfo));
        }

        public void onAdClicked(DGAdInfo adInfo) {
            print("ad clicked: " + describe(adInfo));
        }

        public void onRewardedVideoStarted(DGAdInfo adInfo) {
            print("rewarded video started: " + describe(adInfo));
        }

        public void onRewardedVideoCompleted(DGAdInfo adInfo) {
            print("rewarded video completed: " + describe(adInfo));
        }

        public void onUserRewarded(DGAdInfo adInfo, DGAdReward reward) {
            print("user rewarded: " + describe(adInfo));
        }
    }

    /**
     * One line holding an ad's type, unit id, getAdMedian value and transaction id, shared by
     * every ad callback.
     */
    private static String describe(DGAdInfo info) {
        return info.getAdType() + " " + info.getUnitId() + " " + info.getAdMedian() + " " + info.getTransactionId();
    }

    /**
     * Price is micros divided by 1e6 as a double, so 990000 gives "$0.99" and 1000000 would give
     * "$1.0", while price_amount_micros keeps the exact integer. Arguments are inserted without
     * escaping, so they must not contain quotes.
     */
    private static String product(String sku, String type, String title, long micros) {
        return "{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"title\":\"" + title
                + "\",\"description\":\"" + title + "\",\"price\":\"$" + micros / 1e6 + "\",\"price_amount_micros\":"
                + micros + ",\"price_currency_code\":\"USD\"}";
    }

    /**
     * idleFor advances the paused main looper's clock by duration and runs the tasks due by then;
     * idle then runs whatever those tasks posted for now. With Duration.ZERO, only the pending
     * work runs.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String line) {
        System.out.println("[host] " + line);
    }
}
