/*
 * Keys the ThinkingData instances; with one label there is one instance.
 */
package com.melteno.analytics.thinkingdata

/** Names a ThinkingData instance. */
enum class TALabel {
    DEFAULT
}
