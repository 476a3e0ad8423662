/*
 * Adds one to a shared counter, so readers of that state see a new value on each call.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState

private class ReloadAction(private val reloadState: MutableIntState) : () -> Unit {
    override fun invoke() {
        reloadState.intValue = reloadState.intValue + 1
    }
}
