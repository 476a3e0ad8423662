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
        // The value is read and then written back one higher, for example 3 becomes 4. Past
        // Int.MAX_VALUE it wraps to Int.MIN_VALUE.
        val currentValue: Int = reload.intValue
        reload.intValue = currentValue + 1
    }
}
