/*
 * Callback that raises the shared reload counter by one, so anything reading reload.intValue sees
 * a new value.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState

internal class ReloadLambda(
    private val reload: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        reload.intValue++
    }
}
