/*
 * Resets the shared Paywall title to null each time it is invoked.
 */
package com.pelvabex.app

/** Clears the paywall title */
object ClearPaywallTitle : () -> Unit {
    override fun invoke() {
        Paywall.title = null
    }
}
