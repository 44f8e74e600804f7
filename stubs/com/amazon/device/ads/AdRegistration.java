// Stand-in for Amazon APS's AdRegistration: the app id bid requests need, and the registration
// settings (network, MRAID, testing, logging), kept.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static AdRegistration instance;
    private static String appKey;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidSupportedVersions;
    private static MRAIDPolicy mraidPolicy;
    private static boolean testMode;
    private static boolean logging;

    private AdRegistration() {
    }

    /**
     * The context is ignored here and only the app id is kept, unlike APS, which starts its SDK
     * with the context.
     */
    public static synchronized AdRegistration getInstance(String appId, Context context) {
        appKey = appId;
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    /** The app id given to getInstance; null before. */
    public static String getAppKey() {
        return appKey;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableTesting(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }
}
