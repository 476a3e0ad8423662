/*
 * Hides the delete confirmation by resetting its shared flag to false.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class CustomerLedgerDismissDelete(
    private val confirmDelete: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = false
    }
}
