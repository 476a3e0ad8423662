/*
 * Writes the chosen time text into shared state, later joined with the date.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

private class TimeChanged(
    private val timeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        timeState.value = it
    }
}
