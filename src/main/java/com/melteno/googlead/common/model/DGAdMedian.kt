/*
 * The mediations an ad can come from; the manager routes shows by it.
 */
package com.melteno.googlead.common.model

enum class DGAdMedian {
    Max,
    InHouse,
}
