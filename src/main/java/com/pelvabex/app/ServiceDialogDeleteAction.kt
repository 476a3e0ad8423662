/*
 * Returns a click handler that launches a coroutine to delete the row's service by id, then
 * reports back: onSaved on success, onFailed with the server's message otherwise.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** [ServiceDialog] — confirm delete service. */
internal fun serviceDialogDeleteAction(
    scope: CoroutineScope,
    onSaved: () -> Unit,
    row: JsonObject,
    confirmDel: MutableState<Boolean>,
    onFailed: (String?) -> Unit,
): () -> Unit = {
    scope.launch {
        val res = safe { Net.api.act("services", "delete", mapOf("id" to s(row, "id"))) }
        confirmDel.value = false
        if (!res.success) { onFailed(res.message); return@launch }
        // Runs only after the delete call returns, and before onSaved is notified.
        PlanState.refresh()
        onSaved()
    }
}
