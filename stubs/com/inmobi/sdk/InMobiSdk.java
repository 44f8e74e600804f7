// Stand-in for the InMobi SDK's InMobiSdk: init succeeds for a non-empty account id (an empty one
// leaves the SDK not initialised).
package com.inmobi.sdk;

import android.content.Context;
import android.text.TextUtils;

public final class InMobiSdk {
    private static boolean initialized;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
        initialized = !TextUtils.isEmpty(accountId);
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }
}
