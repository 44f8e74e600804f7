// Stand-in for the InMobi SDK's InMobiUnifiedIdService: push keeps the user data (while the SDK is
// initialised) in place of sending it; reset forgets it.
package com.inmobi.unifiedId;

import com.inmobi.sdk.InMobiSdk;

public final class InMobiUnifiedIdService {
    private static InMobiUserDataModel pushed;

    private InMobiUnifiedIdService() {
    }

    public static void push(InMobiUserDataModel model) {
        if (InMobiSdk.isSDKInitialized()) {
            pushed = model;
        }
    }

    public static void reset() {
        pushed = null;
    }

    /** Test control: the last model pushed since reset, or null. */
    public static InMobiUserDataModel getPushedData() {
        return pushed;
    }
}
