/*
 * Increments a shared integer state each time it is invoked.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState

internal class ReloadAction(
    private val reload: MutableIntState
) : () -> Unit {
    override fun invoke() {
        reload.intValue++
    }
}
