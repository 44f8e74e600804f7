/*
 * Initializes the Amazon adapter with the given key, then logs the wrapper and SDK versions of the
 * middle mediation combine and its bundled networks under the tag "version".
 */
package com.melteno.middlemediationcombine

import android.content.Context
import com.melteno.amazonadapter.AmazonHelper
import com.melteno.googlead.common.utils.DGAdLog

object DGMiddleMediationHelper {

    fun init(context: Context, amazonAppKey: String?) {
        // Amazon setup runs before any logging; the key may be null and is passed on unchanged.
        AmazonHelper.initAmazon(context, amazonAppKey)

        DGAdLog.d("version", "middle mediation combine自家封装版本 : 1.1.0.0-griffin")

        // Amazon logs three lines: wrapper, adapter and APS versions. Each other network logs its
        // wrapper version and then its SDK version.
        DGAdLog.d("version", "amazon自家封装版本 : 9.10.2.0.0.0-griffin")
        DGAdLog.d("version", "amazon adapter版本 : 9.10.2.0")
        DGAdLog.d("version", "amazon aps版本 : 9.10.2")
        DGAdLog.d("version", "fyber自家封装版本 : 8.3.5.0.0.0-griffin")
        DGAdLog.d("version", "fyber版本 : 8.3.5.0")
        DGAdLog.d("version", "mintegral自家封装版本 : 16.8.61.1.0.0-griffin")
        DGAdLog.d("version", "mintegral版本 : 16.8.61.1")
        DGAdLog.d("version", "unityads自家封装版本 : 4.12.4.0.0.0-griffin")
        DGAdLog.d("version", "unityads版本 : 4.12.4.0")
        DGAdLog.d("version", "pubmatic自家封装版本 : 4.4.0.1.0.0-griffin")
        DGAdLog.d("version", "pubmatic版本 : 4.4.0.1")
        DGAdLog.d("version", "bidmachine自家封装版本 : 3.2.1.0.0.0-griffin")
        DGAdLog.d("version", "bidmachine版本 : 3.2.1.0")
    }
}
