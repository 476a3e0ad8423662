/*
 * Stores the edited expense date text into its shared state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class ExpenseDateChange(
    private val date: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        date.value = value
    }
}
