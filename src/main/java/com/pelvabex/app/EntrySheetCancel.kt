/*
 * A callback object that only clears the shared dialog flag and sends no request.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

// Closes the confirm dialog.
internal class EntrySheetCancel(private val confirmDel: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { confirmDel.value = false }
}
