/*
 * Sets the shared Paywall.showPlans flag to true, and HidePaywallPlans sets it back to false.
 */
package com.pelvabex.app

/** Open the inline plans */
object ShowPlansOn : () -> Unit {
    override fun invoke() {
        Paywall.showPlans = true
    }
}
