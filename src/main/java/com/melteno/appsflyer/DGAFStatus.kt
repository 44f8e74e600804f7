/*
 * Stored by name in SharedPreferences and read back with valueOf, so constant names must stay as
 * they are.
 */
package com.melteno.appsflyer

/** Whether AppsFlyer runs on this install; UnKnown until the helper decides once. */
enum class DGAFStatus {
    UnKnown,
    Enable,
    Disable
}
