/*
 * Logs the russia mediation combine's wrapper version and the versions of its bundled networks
 * under the tag "version", without initializing anything.
 */
package com.melteno.russiamediationcombine

import com.melteno.googlead.common.utils.DGAdLog

object DGRussiaMediationHelper {

    fun init() {
        DGAdLog.d("version", "russia mediation combine自家封装版本 : 1.1.0.0-griffin")

        DGAdLog.d("version", "yandex自家封装版本 : 7.9.0.1.0.0-griffin")
        DGAdLog.d("version", "yandex版本 : 7.9.0.1")
        // TaurusX logs three lines, adding its adapter version; yandex and vk log two each.
        DGAdLog.d("version", "taurusx自家封装版本 : 1.6.3.1.0.0-griffin")
        DGAdLog.d("version", "taurusx adapter版本 : 1.6.3.1")
        DGAdLog.d("version", "taurusx版本 : 1.6.3")
        DGAdLog.d("version", "vk自家封装版本 : 5.23.0.0.0.0-griffin")
        DGAdLog.d("version", "vk版本 : 5.23.0.0")
    }
}
