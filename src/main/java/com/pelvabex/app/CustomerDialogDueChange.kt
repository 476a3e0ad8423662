/*
 * Writes each edited due-date string into the shared due state that the save click sends.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class CustomerDialogDueChange(
    private val due: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        due.value = it
    }
}
