/*
 * Copies each edited name string straight into the dialog's shared name state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class CustomerDialogNameChange(
    private val name: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        name.value = it
    }
}
