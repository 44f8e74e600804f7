// Test controls of the Google Mobile Ads stand-in (no counterpart in the SDK): which full-screen loads
// fail and whether paid events arrive; plus the load / show / paid-event steps the stand-in ads share.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.nativead.NativeAd;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

public final class GmaStandIn {
    /** What a full-screen ad the stand-in loaded itself pays per impression (USD 0.001). */
    static final long PAID_MICROS = 1_000;

    private static final Set<String> failingUnits = new HashSet<>();
    private static boolean failAll;
    private static boolean paidEvents = true;

    private GmaStandIn() {
    }

    /** Back to: every load fills, paid events on. */
    public static void reset() {
        failingUnits.clear();
        failAll = false;
        paidEvents = true;
    }

    /** Full-screen loads of this ad unit id fail with NO_FILL from now on; null makes every one fail. */
    public static void failLoads(String adUnitId) {
        if (adUnitId == null) {
            failAll = true;
        } else {
            failingUnits.add(adUnitId);
        }
    }

    /** Switches paid events (OnPaidEventListener) on or off for every ad. */
    public static void setPaidEvents(boolean on) {
        paidEvents = on;
    }

    /** Answers a full-screen load on the main looper: the made ad, or NO_FILL when failing. */
    public static <T> void load(String adUnitId, AdLoadCallback<T> callback, Supplier<T> ad) {
        boolean fails = failAll || failingUnits.contains(adUnitId);
        post(() -> {
            if (fails) {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(ad.get());
            }
        });
    }

    /** Plays a full-screen ad on the main looper: showed, impression + paid event, (reward), dismissed. */
    public static void show(Object ad, FullScreenContentCallback callback, Runnable reward) {
        // The whole show runs at once in one posted task, where a real full-screen ad stays up
        // until the user closes it.
        post(() -> {
            FullScreenContentCallback cb = callback != null ? callback : new FullScreenContentCallback() { };
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
            paid(ad, PAID_MICROS);
            if (reward != null) {
                reward.run();
            }
            cb.onAdDismissedFullScreenContent();
        });
    }

    /** Hands an AdValue (USD, precise) to the ad's OnPaidEventListener, if any and paid events are on. */
    public static void paid(Object ad, long valueMicros) {
        OnPaidEventListener listener = null;
        if (ad instanceof FullScreenAd) {
            listener = ((FullScreenAd) ad).getOnPaidEventListener();
        } else if (ad instanceof AdView) {
            listener = ((AdView) ad).getOnPaidEventListener();
        } else if (ad instanceof NativeAd) {
            listener = ((NativeAd) ad).getOnPaidEventListener();
        }
        if (listener != null && paidEvents) {
            listener.onPaidEvent(new AdValue(AdValue.PRECISE, "USD", valueMicros));
        }
    }

    /** What InterstitialAd and RewardedAd share: the unit id, their listeners, and showing once. */
    public abstract static class FullScreenAd {
        private final String adUnitId;
        private FullScreenContentCallback fullScreenContentCallback;
        private OnPaidEventListener onPaidEventListener;
        private boolean shown;

        protected FullScreenAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            fullScreenContentCallback = callback;
        }

        public FullScreenContentCallback getFullScreenContentCallback() {
            return fullScreenContentCallback;
        }

        public void setOnPaidEventListener(OnPaidEventListener listener) {
            onPaidEventListener = listener;
        }

        public OnPaidEventListener getOnPaidEventListener() {
            return onPaidEventListener;
        }

        /** Plays the ad (see show); a second show fails. */
        protected void play(Runnable reward) {
            if (shown) {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                }
                return;
            }
            shown = true;
            show(this, fullScreenContentCallback, reward);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
