/*
 * Input callback that stores text in shared note state, cut to its first 255 characters.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class EntrySheetNoteLimit(private val noteState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        noteState.value = it.take(255)
    }
}
