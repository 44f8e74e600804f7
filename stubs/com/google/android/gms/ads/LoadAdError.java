// Stand-in for Google Mobile Ads' LoadAdError: the AdError of a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /**
     * There is no ResponseInfo here, unlike the real LoadAdError.
     */
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
