// Stand-in for Google Play services' AdvertisingIdClient: one advertising id (a random UUID) per
// process, ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    private AdvertisingIdClient() {
    }

    /**
     * This stub has no main-thread check, unlike Play services, which throws IllegalStateException
     * there.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info(ID, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
