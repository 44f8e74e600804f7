// Stand-in for the AppLovin MAX SDK's MaxAdView: a banner view (LEADER on tablets, else BANNER) whose
// loads fill from the unit id (see MaxStandIn); each filled ad counts as shown (revenue event); while
// auto refresh is on, it reloads 30 s after each load.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdView extends FrameLayout {
    private static final long REFRESH_MILLIS = 30_000;

    private final MaxAdEngine engine;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::loadAd;
    private boolean autoRefresh = true;
    private boolean started;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        MaxAdFormat format = AppLovinSdkUtils.isTablet(context) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
        engine = new MaxAdEngine(adUnitId, format, context, true);
        engine.afterLoad = this::scheduleRefresh;
    }

    public void setListener(MaxAdViewAdListener listener) {
        engine.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        engine.revenueListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        // Extra parameters are stored but never read in this stub, while MAX acts on keys such as
        // "adaptive_banner".
        engine.extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        engine.localExtras.put(key, value);
    }

    public void loadAd() {
        started = true;
        handler.removeCallbacks(refresh);
        engine.load();
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        scheduleRefresh();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    /** Stops refreshing and reporting; a load still in flight reports nothing. */
    public void destroy() {
        stopAutoRefresh();
        engine.listener = null;
        engine.revenueListener = null;
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refresh);
        if (autoRefresh && started) {
            handler.postDelayed(refresh, REFRESH_MILLIS);
        }
    }
}
