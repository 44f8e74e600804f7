// Stand-in for Google Mobile Ads' InitializationStatus: what initialize answers with (no adapters).
package com.google.android.gms.ads.initialization;

/**
 * There is no getAdapterStatusMap here, unlike Google Mobile Ads' interface.
 */
public interface InitializationStatus {
}
