// Stand-in for Amazon APS's DTBAdRequest: a bid request for its sizes; loadAd answers on the main
// looper with a DTBAdResponse for those sizes, or an AdError without an app id (AdRegistration) or
// without sizes.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DTBAdRequest {
    private List<DTBAdSize> sizes = Collections.emptyList();

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    /**
     * This stub answers from local state with no network bid, unlike the APS SDK, which sends one.
     * Every requested size comes back as a bid.
     */
    public void loadAd(DTBAdCallback callback) {
        List<DTBAdSize> requested = sizes;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(AdRegistration.getAppKey())) {
                callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "no app id registered"));
            } else if (requested.isEmpty()) {
                callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "no ad size set"));
            } else {
                callback.onSuccess(new DTBAdResponse(requested));
            }
        });
    }
}
