/*
 * A callback that sets delIds to null and touches no other state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class ModernListClearDelIdsAction(private val delIds: MutableState<List<String>?>) : () -> Unit {
    override fun invoke() { delIds.value = null }
}
