/*
 * Process-wide holder for a debug flag that starts false. The nested holder class creates the
 * single instance on the first getInstance call, and JVM class initialization makes that creation
 * thread-safe.
 */
package com.melteno.common;

public class DGPaySetting {

    private boolean isDebug;

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    private static class DGPaySettingHelp {
        private static final DGPaySetting INSTANCE = new DGPaySetting();
    }

    public static DGPaySetting getInstance() {
        return DGPaySettingHelp.INSTANCE;
    }
}
