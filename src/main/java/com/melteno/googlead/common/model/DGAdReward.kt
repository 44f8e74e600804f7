/*
 * A reward granted for a rewarded video: its label and amount.
 */
package com.melteno.googlead.common.model

class DGAdReward(val label: String, val amount: Int) {
    override fun toString(): String = "DGAdReward(label=$label, amount=$amount)"
}
