/*
 * Global privacy flags with Java-friendly accessors; both default to false.
 */
package com.melteno.googlead.common.model

/**
 * The user's privacy choices, set by the host before ads start.
 */
object DGPrivacySettings {
    /**
     * JvmName renames the property getter so that it does not clash with the explicit
     * isAgreeGDPR() below.
     */
    @get:JvmName("agreeGDPR")
    @JvmStatic
    var isAgreeGDPR = false

    @get:JvmName("doNotSell")
    @JvmStatic
    var isDoNotSell = false

    @JvmStatic
    fun isAgreeGDPR(): Boolean = isAgreeGDPR

    @JvmStatic
    fun isDoNotSell(): Boolean = isDoNotSell
}
