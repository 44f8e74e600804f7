/*
 * Delivers keyed values between mediations without either side knowing the other.
 */
package com.melteno.googlead.common.model

/**
 * Keyed signals between mediations. A value stays posted, so an observer added after the post
 * still receives it when it is added.
 */
object DGRouter {
    private val observers = HashMap<String, (Any?) -> Unit>()
    private val values = HashMap<String, Any?>()

    fun addObserver(key: String, observer: (Any?) -> Unit) {
        // Each key holds one observer, so adding another replaces the first.
        observers[key] = observer
        // containsKey makes a posted null count as posted, so it is replayed too.
        if (values.containsKey(key)) observer(values[key])
    }

    fun removeObserver(key: String) {
        observers.remove(key)
    }

    fun postValue(key: String, value: Any?) {
        values[key] = value
        observers[key]?.invoke(value)
    }
}
