/*
 * Gets the id of each ThinkingData.login it is added to.
 */
package com.melteno.analytics.thinkingdata

interface ThinkingDataLoginHandler {
    fun onLogin(distinctId: String)
}
