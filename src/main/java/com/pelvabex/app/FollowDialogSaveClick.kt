/*
 * Holds the dialog's field states and serves as the Save button's click handler. invoke checks the
 * name and then the mobile synchronously. Only if both pass does it launch a coroutine in the
 * dialog's scope that builds the request map, sends it as "followups"/"save" and routes the
 * result.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Validates the form, then saves the follow-up in the background
internal class FollowDialogSaveClick(
    private val scope: CoroutineScope,
    private val nameState: MutableState<String>,
    private val errState: MutableState<String>,
    private val mobileState: MutableState<String>,
    private val row: JsonObject?,
    private val onSaved: () -> Unit,
    private val onClose: () -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val detailsState: MutableState<String>,
    private val dateOnState: MutableState<Boolean>,
    private val dateState: MutableState<String>
): () -> Unit {
    override fun invoke() {
        if (nameState.value.isBlank()) {
            errState.value = "Please enter the customer name"
            return
        }
        // Only digits are counted, so "98765 43210" passes with ten digits, yet the stored mobile
        // is only trimmed and keeps the inner space; more than ten digits also passes.
        if (mobileState.value.filter { it.isDigit() }.length < 10) {
            errState.value = "Please enter a valid 10-digit mobile number"
            return
        }
        scope.launch {
            loadingState.value = true
            val m = mutableMapOf(
                "name" to nameState.value.trim(),
                "mobile" to mobileState.value.trim(),
                "details" to detailsState.value.trim(),
                "follow_date" to if (dateOnState.value) dateState.value else ""
            )
            if (row == null) {
                m["status"] = "Pending"
            } else {
                m["id"] = row.s("id")
            }
            val r = safe { Net.api.act("followups", "save", m) }
            loadingState.value = false
            // afterSave sees the result first; on failure its return value decides whether
            // r.message is shown inline or the dialog closes.
            val handled = afterSave("followups", row == null, r)
            if (r.success) {
                onSaved()
            } else if (!handled) {
                errState.value = r.message ?: "Couldn't save"
            } else {
                onClose()
            }
        }
    }
}
