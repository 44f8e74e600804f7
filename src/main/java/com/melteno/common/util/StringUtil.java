/*
 * Formats independently of the device locale; for example, %.2f of 0.5 gives 0.50 even where the
 * locale uses commas.
 */
package com.melteno.common.util;

import java.util.Locale;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * String.format with Locale.US, so digits stay ASCII whatever the device language.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
