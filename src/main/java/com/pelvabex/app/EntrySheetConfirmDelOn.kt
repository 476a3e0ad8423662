/*
 * Callback that sets the shared confirm-delete flag to true whenever it is invoked.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class EntrySheetConfirmDelOn(private val confirmDelState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        confirmDelState.value = true
    }
}
