/*
 * Receives AppsFlyer conversion results and the outcome of each ad revenue event sent; failures
 * arrive as error strings.
 */
package com.melteno.appsflyer

import org.json.JSONObject

interface DGAFConversionListener {
    /** Conversion data arrived: [updateData] holds the af_fields of [rawData] under their af_keys. */
    fun onConversionDataSuccess(updateData: JSONObject, rawData: Map<String, Any?>)

    fun onConversionDataFailure(error: String)

    /** Result of one ad impression's revenue sent to AppsFlyer. */
    fun onLogAdImpression(isSuccess: Boolean, error: String?)
}
