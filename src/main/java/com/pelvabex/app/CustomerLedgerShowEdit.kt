/*
 * Opens the edit dialog by raising the shared showEdit flag.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class CustomerLedgerShowEdit(
    private val showEdit: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEdit.value = true
    }
}
