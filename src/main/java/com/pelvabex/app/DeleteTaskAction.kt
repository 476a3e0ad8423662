/*
 * Confirm handler for deleting a task: one coroutine sends the delete request by id, then clears
 * delRow and bumps reload.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/* Deletes the task, then closes the confirm dialog and triggers a reload. */
internal class DeleteTaskAction(
  private val scope: CoroutineScope,
  private val row: JsonObject,
  private val delRow: MutableState<JsonObject?>,
  private val reload: MutableIntState,
) : () -> Unit {
  override fun invoke() {
    scope.launch {
      safe { Net.api.act("tasks", "delete", mapOf("id" to s(row, "id"))) }
      // These lines come after the call, so the reload bump happens only once the delete request
      // has returned.
      delRow.value = null; reload.intValue++
    }
  }
}
