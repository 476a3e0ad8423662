/*
 * Increments a shared int state by one so that every reader of it recomposes.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState

internal class ReloadAction(
    private val reloadState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        reloadState.intValue = reloadState.intValue + 1
    }
}
