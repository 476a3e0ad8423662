/*
 * Asks for delete confirmation by raising the shared confirmDelete flag.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class CustomerLedgerConfirmDelete(
    private val confirmDelete: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = true
    }
}
