/*
 * Launches the delete action as a coroutine in the given scope, so the click returns at once while
 * the suspend work runs as long as the scope is active.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfirmDeleteClick(
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val onClose: () -> Unit,
    private val id: String,
    private val confirmDelete: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            DeleteCustomerAction(onChanged, onClose, id, confirmDelete)()
        }
    }
}
