/*
 * Validates and saves a task form whose fields live in shared Compose states, running as a
 * no-argument callback. A blank title only sets an error. Otherwise it builds the reminder string
 * and rejects a past reminder time unless it equals the stored one. It then saves through a
 * coroutine, toggling the loading flag around the network call. The result, together with
 * afterSave, picks between onSaved, showing the error or onClose.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SaveTaskAction(
    private val oldDt: LocalDateTime?,
    private val scope: CoroutineScope,
    private val titleState: MutableState<String>,
    private val errState: MutableState<String>,
    private val remindOnState: MutableState<Boolean>,
    private val dateState: MutableState<String>,
    private val timeState: MutableState<String>,
    private val row: JsonObject?,
    private val onSaved: () -> Unit,
    private val onClose: () -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val detailsState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (titleState.value.isBlank()) {
            errState.value = "Please enter the task name"
        } else {
            // The date, a space, the time and ":00" seconds; empty when reminders are off, and
            // still sent as remind_at.
            val newDt = if (remindOnState.value) "${dateState.value} ${timeState.value}:00" else ""
            if (remindOnState.value) {
                val newL = parseDt(newDt)
                // Normalise the stored reminder to "yyyy-MM-dd HH:mm:ss" so an unchanged past time is not rejected
                val oldStr = oldDt?.toString()?.replace('T', ' ')?.let { if (it.length == 16) "$it:00" else it }
                val changed = newDt != oldStr
                // Only a parsed, past and changed time is rejected; an unparseable value goes on
                // to the save.
                if (newL != null && newL.isBefore(LocalDateTime.now()) && changed) {
                    errState.value = "The reminder time has already passed. Please choose a future time."
                    return
                }
            }
            scope.launch {
                loadingState.value = true
                val payload = mutableMapOf<String, String>(
                    "title" to titleState.value.trim(),
                    "details" to detailsState.value.trim(),
                    "remind_at" to newDt,
                )
                // New tasks are created as "Pending"; edits send the existing row's id instead.
                if (row == null) payload["status"] = "Pending" else payload["id"] = row.s("id")
                val r = safe { Net.api.act("tasks", "save", payload) }
                // Cleared before branching, so the spinner stops on every outcome.
                loadingState.value = false
                val shouldClose = afterSave("tasks", row == null, r)
                // On failure, the message is shown unless afterSave reports the screen should
                // close.
                if (r.success) onSaved() else if (!shouldClose) errState.value = r.message ?: "Couldn't save" else onClose()
            }
        }
    }
}
