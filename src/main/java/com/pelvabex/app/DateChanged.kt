/*
 * Writes the picked date text into shared state for the save step.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

private class DateChanged(
    private val dateState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        dateState.value = it
    }
}
