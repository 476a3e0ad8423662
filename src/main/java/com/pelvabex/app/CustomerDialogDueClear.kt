/*
 * Clears the due date by setting the shared state to an empty string.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class CustomerDialogDueClear(
    private val due: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        due.value = ""
    }
}
