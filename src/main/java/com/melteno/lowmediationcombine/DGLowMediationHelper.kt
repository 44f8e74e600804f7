/*
 * Logs the version strings of the low mediation combine and of each network it bundles, all under
 * the tag "version"; it performs no SDK setup.
 */
package com.melteno.lowmediationcombine

import com.melteno.googlead.common.utils.DGAdLog

object DGLowMediationHelper {

    fun init() {
        // The combine's own wrapper version is logged first, before the per-network lines.
        DGAdLog.d("version", "low mediation combine自家封装版本 : 1.1.0.0-griffin")

        // Most networks log two lines, the wrapper version and then the SDK version; zMaticoo logs
        // three, adding its adapter version.
        DGAdLog.d("version", "chartboost自家封装版本 : 9.8.2.1.0.0-griffin")
        DGAdLog.d("version", "chartboost版本 : 9.8.2.1")
        DGAdLog.d("version", "bytedance自家封装版本 : 6.5.0.3.0.0.0-griffin")
        DGAdLog.d("version", "bytedance版本 : 6.5.0.3.0")
        DGAdLog.d("version", "vungle自家封装版本 : 7.4.2.1.0.0-griffin")
        DGAdLog.d("version", "vungle版本 : 7.4.2.1")
        DGAdLog.d("version", "verve自家封装版本 : 3.2.1.0.0.0-griffin")
        DGAdLog.d("version", "verve版本 : 3.2.1.0")
        DGAdLog.d("version", "smaato自家封装版本 : 22.7.1.1.0.0-griffin")
        DGAdLog.d("version", "smaato版本 : 22.7.1.1")
        DGAdLog.d("version", "ironsource自家封装版本 : 8.9.1.0.0.0.0-griffin")
        DGAdLog.d("version", "ironsource版本 : 8.9.1.0.0")
        DGAdLog.d("version", "bigo自家封装版本 : 5.3.0.1.0.0-griffin")
        DGAdLog.d("version", "bigo版本 : 5.3.0.1")
        DGAdLog.d("version", "moloco自家封装版本 : 3.9.0.0.0.0-griffin")
        DGAdLog.d("version", "moloco版本 : 3.9.0.0")
        DGAdLog.d("version", "zMaticoo自家封装版本 : 1.8.5.0.0-griffin")
        DGAdLog.d("version", "zMaticoo适配器版本 : 1.1.0")
        DGAdLog.d("version", "zMaticoo版本 : 1.8.5")
    }
}
