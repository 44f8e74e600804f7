/*
 * Shows formatted toasts from any thread.
 */
package com.melteno.common.util;

import android.widget.Toast;

import com.melteno.common.AppContext;

public final class UiUtil {
    private UiUtil() {
    }

    /**
     * Shows a short toast with the formatted text, on the main thread.
     */
    public static void toast(String format, Object... args) {
        // Formatted on the caller's thread; only the toast itself moves to the main thread, using
        // the application context.
        final String text = StringUtil.format(format, args);
        AppContext.run(() -> Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show());
    }
}
