/*
 * Checks the invoice form when save is clicked and, if the check passes, starts the save in the
 * given coroutine scope. Line items are filtered first, so only items with a non-blank description
 * are counted and sent.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class InvoiceSaveClick(
    private val items: SnapshotStateList<LineItem>,
    private val scope: CoroutineScope,
    private val customerState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val sub: Double,
    private val tax: Double,
    private val total: Double,
    private val row: JsonObject?,
    private val onSaved: () -> Unit,
    private val onClose: () -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val customerMobileState: MutableState<String>,
    private val customerAddressState: MutableState<String>,
    private val paidState: MutableState<String>,
    private val statusState: MutableState<String>
): () -> Unit {
    override fun invoke() {
        // Rows with a blank description are dropped rather than rejected. For example, three rows
        // with one blank description send two items.
        val clean = items.filter {
            it.desc.isNotBlank()
        }

        // Returns before launching anything, so no request is made and the loading flag is left
        // unchanged.
        if (customerState.value.isBlank() || clean.isEmpty()) {
            errorState.value = "A customer and at least 1 item are required"
            return
        }

        scope.launch {
            InvoiceSaveAction(
                clean, sub, tax, total, row, onSaved, onClose,
                loadingState, customerState, customerMobileState, customerAddressState,
                paidState, statusState, errorState
            ).execute()
        }
    }
}
