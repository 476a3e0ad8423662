/*
 * Runs the delete request inside safe and ignores its result. It then hides the confirmation,
 * refreshes PlanState, calls onChanged and finally calls onClose.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class DeleteCustomerAction(
    private val onChanged: () -> Unit,
    private val onClose: () -> Unit,
    private val id: String,
    private val confirmDelete: MutableState<Boolean>
) : suspend () -> Unit {
    override suspend fun invoke() {
        safe { DeleteCustomerCall(id)() }
        confirmDelete.value = false
        PlanState.refresh()
        onChanged()
        onClose()
    }
}
