/*
 * Input callback that stores a cleaned amount string in shared state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class EntrySheetAmtFilter(private val amtState: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) {
        // Keep only digits and decimal points, at most 12 characters.
        val filtered = v.filter { it.isDigit() || it == '.' }
        // Truncation happens after filtering, so "1,234.50" is stored as "1234.50".
        amtState.value = filtered.take(12)
    }
}
