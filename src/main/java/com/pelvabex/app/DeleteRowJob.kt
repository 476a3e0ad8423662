/*
 * Deletes one row by id, then clears delRow and increments reload.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeleteRowJob(
    private val mod: Mod,
    private val row: JsonObject,
    private val delRow: MutableState<JsonObject?>,
    private val reload: MutableIntState,
) {
    /**
     * The steps run in order inside the coroutine launched in scope, so reload only bumps after the
     * delete request has returned.
     */
    operator fun invoke(scope: CoroutineScope) { scope.launch { safe { Net.api.act(mod.kind, "delete", mapOf("id" to row.s("id"))) }; delRow.value = null; reload.intValue++ } }
}
