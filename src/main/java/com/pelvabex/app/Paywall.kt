/*
 * Holds Compose state for an upgrade prompt: limit and feature overwrite title and msg using
 * PlanState names, while showPlans is left unchanged here.
 */
package com.pelvabex.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Resources capped as a running total; the others are a monthly allowance. */
val TotalRes = setOf("customers", "services")

// Paywall / upgrade-prompt state shown when a plan limit or feature lock is hit
object Paywall {
    var title by mutableStateOf<String?>(null)
    var msg by mutableStateOf("")
    var showPlans by mutableStateOf(false)
    fun limit(res: String) {
        val n = PlanState.resName(res); val l = PlanState.limit(res)
        title = "$n limit reached"
        // Resources in TotalRes are worded as a running total cap, and all others as a monthly
        // allowance.
        msg = if (TotalRes.contains(res)) "Your Free plan allows up to $l $n. Upgrade to Pro for unlimited."
        else "Your Free plan allows $l $n per month. Upgrade to Pro for unlimited."
    }
    fun feature(f: String) {
        title = "${PlanState.featName(f)} is available on Pro"
        msg = "Get the Pro plan to use this feature. Unlock everything for just a few rupees."
    }
}
