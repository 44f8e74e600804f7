/*
 * Reads the device advertising id on a background thread and stores it in private shared
 * preferences when it has changed. Three seconds later it pushes the id to the InMobi unified-id
 * service on the main thread. The push is skipped if the InMobi SDK has not been initialized by
 * then.
 */
package com.melteno.inmobiadapter

import android.content.Context
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.inmobi.sdk.InMobiSdk
import com.inmobi.unifiedId.InMobiUnifiedIdService
import com.inmobi.unifiedId.InMobiUserDataModel
import java.util.HashMap
import java.util.concurrent.Executors

object InmobiHelper {

    private const val kPreferences: String = "DGAd_Preferences"
    private const val kPlayAdId: String = "gps_adid"

    fun inmobiDataUpload(context: Context) {
        DGAdLog.d("version", "inmobi自家封装版本 : 10.8.0.0.0.0-griffin")
        DGAdLog.d("version", "inmobi版本 : 10.8.0.0")
        // A fresh single-thread executor per call keeps the blocking advertising-id lookup off the
        // caller's thread; it is shut down once that one task is done.
        val singleExecutor = Executors.newSingleThreadExecutor()
        singleExecutor.execute {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                val advertisingId = info.id
                // A null or empty id ends the task with nothing stored and nothing uploaded.
                advertisingId?.let {
                    if (it.isNotEmpty()) {
                        val sharedPreferences =
                            context.getSharedPreferences(
                                kPreferences, Context.MODE_PRIVATE
                            )
                        // The preference is written only when the id differs from the stored one,
                        // so repeated calls with the same id cause no writes.
                        if (it != sharedPreferences.getString(kPlayAdId, null)) {
                            sharedPreferences.edit().putString(
                                kPlayAdId, advertisingId
                            ).apply()
                        }
                        // The upload is posted to the main thread after 3000 ms, whether or not
                        // the id was newly stored.
                        DGAdHandler.postInMain({
                            dataUpload(it)
                        }, 3000)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // shutdown only refuses new tasks; the task already submitted above still runs to
        // completion.
        singleExecutor.shutdown()
    }

    private fun dataUpload(adId: String) {
        // If InMobi is not yet initialized, the id is dropped rather than retried.
        if (!InMobiSdk.isSDKInitialized()) {
            return
        }
        val appSpecificMap = HashMap<String, String>()
        appSpecificMap["appSpecificUniqueId"] = adId
        InMobiUnifiedIdService.push(
            InMobiUserDataModel.Builder().extras(appSpecificMap).build()
        )
    }

}
