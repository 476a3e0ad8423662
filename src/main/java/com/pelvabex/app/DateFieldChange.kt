/*
 * Stores the date text exactly as typed into dateState, with no format check.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class DateFieldChange(private val dateState: MutableState<String>): (String) -> Unit {
    override fun invoke(v: String) { dateState.value = v }
}
