/*
 * Reads one entry of the app's manifest meta-data through PackageManager, using the shared
 * application context from AppContext. Any stored value is returned as text, and every absent case
 * ends in null rather than an exception.
 */
package com.melteno.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melteno.common.AppContext;

public final class Util {
    private Util() {
    }

    /**
     * The application's meta-data value for key as text (the manifest may store numbers and
     * booleans as such), or null when absent.
     */
    public static String getMetaData(String key) {
        Context context = AppContext.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // info.metaData is null when the manifest declares no meta-data at all, so that case
            // and a missing key both give null.
            Object value = metaData != null ? metaData.get(key) : null;
            // String.valueOf turns a stored Integer 3 into "3" and a Boolean true into "true".
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if the app's own package name is not found; it is reported as a missing
            // value.
            return null;
        }
    }
}
