/*
 * Sets the shared Paywall.showPlans flag to false, which undoes ShowPlansOn.
 */
package com.pelvabex.app

/** Close the inline plans */
object HidePaywallPlans : () -> Unit {
    override fun invoke() {
        Paywall.showPlans = false
    }
}
