/*
 * Stores the edited expense title text into its shared state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class ExpenseTitleChange(
    private val title: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        title.value = value
    }
}
