/*
 * Gives each install a stable distinct id and a variant prefixed by the user's source.
 */
package com.melteno.sdk

import android.content.Context
import com.melteno.common.AppContext
import java.util.UUID

/**
 * The install's distinct id: a random id made once and kept in SharedPreferences. The id a user logs
 * in with also tells the user's source: organic ("o_" + id) or not ("n_" + id).
 */
object TA {
    private const val PREFS = "dg_ta"
    private const val KEY_DISTINCT_ID = "distinct_id"

    @JvmStatic
    @Synchronized
    fun getDistinctId(): String {
        val prefs = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The first call creates a random UUID and saves it, and later calls read the saved one.
        // @Synchronized keeps two threads in this process from creating different ids; apply saves
        // in the background but the id is returned at once.
        return prefs.getString(KEY_DISTINCT_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_DISTINCT_ID, it).apply()
        }
    }

    /** @param isNewUserBySource true for an organic user */
    @JvmStatic
    fun getDistinctId(isNewUserBySource: Boolean): String =
        (if (isNewUserBySource) "o_" else "n_") + getDistinctId()
}
