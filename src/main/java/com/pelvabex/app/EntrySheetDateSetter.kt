/*
 * Input callback that copies the given date string unchanged into shared date state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class EntrySheetDateSetter(private val dateState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        dateState.value = it
    }
}
