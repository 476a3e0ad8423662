/*
 * Validates the entered amount, then posts a save_entry request in a coroutine and reports the
 * result through shared state. The loading flag keeps saves from overlapping, error state holds
 * the validation or server message, and onSaved runs only on success.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EntrySheetSaveAction(private val scope: CoroutineScope, private val amtState: MutableState<String>, private val errState: MutableState<String?>, private val loadingState: MutableState<Boolean>, private val customerId: String, private val k: String, private val entry: JsonObject?, private val onSaved: () -> Unit, private val noteState: MutableState<String>, private val dateState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        val a = amtState.value.toDoubleOrNull() ?: 0.0
        // Blank or unparseable text becomes 0.0, so it is rejected here along with negatives.
        if (a <= 0) { errState.value = "Please enter a valid amount"; return }
        if (loadingState.value) return
        loadingState.value = true
        scope.launch {
            errState.value = null
            val form = mutableMapOf<String, String>(
                "customer_id" to customerId,
                "kind" to k,
                "amount" to f2(a),
                "note" to noteState.value.trim(),
                "date" to dateState.value,
            )
            // An id is sent only when editing an existing entry; new entries leave it out.
            if (entry != null) form["id"] = entry.s("id")
            val res = safe { Net.api.khataAct("save_entry", form) }
            loadingState.value = false
            if (res.success) onSaved() else errState.value = res.message
        }
    }
}
