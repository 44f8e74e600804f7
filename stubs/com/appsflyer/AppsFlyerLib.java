// Stand-in for the AppsFlyer SDK's AppsFlyerLib (attribution service): init, start, ids, DMA consent, events;
// reports conversion data on the main looper (an organic install unless a test sets other data or an error).
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    /**
     * Unlike the AppsFlyer SDK's single lasting instance, this one is replaced by resetForTest, so
     * a reference kept from an earlier getInstance call goes stale.
     */
    private static AppsFlyerLib instance = new AppsFlyerLib();
    private static Map<String, Object> testConversionData;
    private static String testConversionError;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> eventLog = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean debugLog;
    private boolean conversionReported;
    private boolean firstLaunchReported;
    private int startCount;
    private String customerUserId;
    private Map<String, Object> additionalData;
    private AppsFlyerConsent consentData;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        this.conversionReported = false;
        log("init with dev key " + devKey);
        return this;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /**
     * Unlike the SDK, which reports a launch to its servers, this stub contacts no server and
     * ignores the context: it counts the start and, only on the first start after init, posts to
     * the listener the test error, a copy of the test data, or a made-up organic install.
     */
    public void start(Context context) {
        if (devKey == null || devKey.isEmpty()) {
            Log.e(TAG, "start: dev key is missing, call init first");
            return;
        }
        startCount++;
        log("start #" + startCount);
        if (conversionReported) {
            return;
        }
        conversionReported = true;
        final AppsFlyerConversionListener listener = conversionListener;
        final String error = testConversionError;
        final Map<String, Object> data = testConversionData != null
                ? new HashMap<>(testConversionData) : organicInstall();
        firstLaunchReported = true;
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            if (error != null) {
                listener.onConversionDataFail(error);
            } else {
                listener.onConversionDataSuccess(data);
            }
        });
    }

    private Map<String, Object> organicInstall() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("af_message", "organic install");
        data.put("is_first_launch", !firstLaunchReported);
        data.put("install_time", format.format(new Date()));
        return data;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        log("customer user id " + id);
    }

    public void setAdditionalData(Map<String, Object> customData) {
        additionalData = customData == null ? null : new HashMap<>(customData);
    }

    public void setConsentData(AppsFlyerConsent consent) {
        consentData = consent;
    }

    /**
     * No request is sent, unlike the SDK: the event is only kept in eventLog once init has given a
     * dev key and start has run, and the listener is answered on the main looper either way.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         final AppsFlyerRequestListener listener) {
        final boolean accepted = devKey != null && !devKey.isEmpty() && startCount > 0;
        if (accepted) {
            eventLog.add(eventName + " " + new JSONObject(eventValues == null ? new HashMap<>() : eventValues));
            log("event " + eventName);
        }
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            if (accepted) {
                listener.onSuccess();
            } else {
                listener.onError(41, "No dev key or not started");
            }
        });
    }

    private void log(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    // ---- test controls ----

    /** Conversion data the next init + start reports instead of an organic install (null: organic again). */
    public static void setTestConversionData(Map<String, Object> data) {
        testConversionData = data;
    }

    /** Makes the next init + start report this conversion failure (null: none). */
    public static void setTestConversionError(String error) {
        testConversionError = error;
    }

    /** A fresh SDK: no init, no start, no ids, consent or events; test data cleared. */
    public static void resetForTest() {
        instance = new AppsFlyerLib();
        testConversionData = null;
        testConversionError = null;
    }

    public int getStartCount() {
        return startCount;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public Map<String, Object> getAdditionalData() {
        return additionalData;
    }

    public AppsFlyerConsent getConsentData() {
        return consentData;
    }

    /** Each accepted event as "name {values as JSON}". */
    public List<String> getEventLog() {
        return eventLog;
    }
}
