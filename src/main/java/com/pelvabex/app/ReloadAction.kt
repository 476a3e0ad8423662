/*
 * Adds one to a shared counter, so readers of that state see a new value on each call and
 * recompose; list screens key their fetch on it, so a call refetches the list.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState

internal class ReloadAction(private val reloadState: MutableIntState) : () -> Unit {
    override fun invoke() {
        reloadState.intValue = reloadState.intValue + 1
    }
}
