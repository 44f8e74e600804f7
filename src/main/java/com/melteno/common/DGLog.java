/*
 * Logs debug messages only once AppContext exists and the app is debuggable; calls made before
 * AppContext.onCreate are dropped.
 */
package com.melteno.common;

import android.util.Log;

/**
 * SDK log, written only when AppContext.isEnableLog().
 */
public final class DGLog {
    private DGLog() {
    }

    public static void d(String tag, String msg) {
        AppContext app = AppContext.getInstance();
        if (app != null && app.isEnableLog()) {
            Log.d(tag, msg);
        }
    }
}
