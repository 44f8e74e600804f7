/*
 * Keeps one ThinkingData per label, created on the first request, and passes each login id to its
 * handlers in the order they were added.
 */
package com.melteno.analytics.thinkingdata

/** One instance per label; a login is handed to every login handler added to it. */
class ThinkingData private constructor() {

    companion object {
        private val instances = HashMap<TALabel, ThinkingData>()

        @JvmStatic
        @Synchronized
        fun sharedInstance(label: TALabel): ThinkingData = instances.getOrPut(label) { ThinkingData() }
    }

    private val loginHandlers = ArrayList<ThinkingDataLoginHandler>()

    @Synchronized
    fun addLoginEvent(handler: ThinkingDataLoginHandler) {
        loginHandlers.add(handler)
    }

    fun login(id: String) {
        // Copies the list under the lock and calls the handlers outside it, so a handler may add
        // handlers; those new handlers are called from the next login on.
        val handlers = synchronized(this) { ArrayList(loginHandlers) }
        for (handler in handlers) {
            handler.onLogin(id)
        }
    }
}
