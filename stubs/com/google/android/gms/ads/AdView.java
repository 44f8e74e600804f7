// Stand-in for Google Mobile Ads' AdView: a banner view; only its paid-event listener is used here.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * This stub extends FrameLayout; the real AdView derives from ViewGroup through BaseAdView.
 */
public class AdView extends FrameLayout {
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }
}
