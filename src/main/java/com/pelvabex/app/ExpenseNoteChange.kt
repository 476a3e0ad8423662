/*
 * Stores the edited note text into its shared state, untrimmed.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

private class ExpenseNoteChange(
    private val note: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        note.value = value
    }
}
