/*
 * Turns an expense delete-and-reload into a no-argument callback that any click handler can call.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ExpenseDeleteLauncher(
    private val scope: CoroutineScope,
    private val r: JsonObject,
    private val del: MutableState<JsonObject?>,
    private val reload: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Every call starts its own coroutine, so repeated calls each send a delete.
        scope.launch {
            deleteExpenseAndReload(r, del, reload)
        }
    }
}
