/*
 * A zero-argument callback object that launches one coroutine on the given scope per invocation,
 * so the delete runs off the caller's stack.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Deletes the entry, then closes the confirm dialog and notifies the caller.
internal class EntrySheetDelete(
    private val scope: CoroutineScope,
    private val onSaved: () -> Unit,
    private val entry: JsonObject,
    private val confirmDel: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The value returned by safe is not inspected, so the next two steps run whatever the
            // request's outcome.
            safe { deleteEntry(entry) }
            confirmDel.value = false
            // The caller learns only that the attempt finished.
            onSaved()
        }
    }
}
