/*
 * Stored by name in SharedPreferences and read back with valueOf, so constant names must stay as
 * they are.
 */
package com.melteno.appsflyer

/** The DMA consent recorded: none yet, a GDPR (EEA) user's consent, or a user outside GDPR. */
enum class DMAStatus {
    UnKnown,
    GDPR,
    NoGDPR
}
