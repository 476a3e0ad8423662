/*
 * A no-argument callable whose invoke does one thing: it writes the "plans" key into the shared
 * AppState.open.
 */
package com.pelvabex.app

/** Opens the plans screen. */
internal class OpenPlansAction : () -> Unit {
    override fun invoke() {
        AppState.open = "plans"
    }
}
