/*
 * Counts open tasks and follow-ups that are due today or overdue, keeps the counts as Compose
 * state, and gives their dated rows to Reminders as alarm items. refreshAll fetches both lists and
 * passes them to updateTasks and updateFollow. Each update recomputes its own counter and replaces
 * its reminder source, so total is the sum of the latest two updates.
 */
package com.pelvabex.app

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.google.gson.JsonObject
import java.time.LocalDate

/**
 * Due reminders, worked out from the fetched rows:
 *  - Tasks : tasks with remind_at <= today & not done = to-dos today + overdue.
 *  - Follow: follow-ups with follow_date <= today & not done = calls today + overdue.
 */
object Due {
    var tasks by mutableIntStateOf(0) // open tasks due today or overdue
    var follow by mutableIntStateOf(0) // open follow-ups due today or overdue
    val total: Int get() = tasks + follow

    fun updateTasks(ctx: Context, rows: List<JsonObject>) {
        val today = LocalDate.now()
        val active = rows.filter { !s(it, "status").equals("Done", ignoreCase = true) }
        // A row counts only if its remind date is today or earlier; rows with an unparsable or
        // missing date never count.
        tasks = active.count { parseDt(s(it, "remind_at"))?.let { d -> !d.toLocalDate().isAfter(today) } == true }
        // Server mode: app koi local alarm na rakhe.
        Reminders.setSource(ctx, "tasks", if (PlanState.serverReminders) emptyList() else taskItems(active))
    }

    /** Alarm items of the given (open) tasks; a task without a readable remind_at gets none. */
    fun taskItems(active: List<JsonObject>) = active.mapNotNull { t ->
        val d = parseDt(s(t, "remind_at")) ?: return@mapNotNull null
        RemItem(s(t, "id").toIntOrNull() ?: 0, epochOf(d),
            "\u23f0 " + s(t, "title"),
            s(t, "details").ifBlank { "It's time to do this task" }, "tasks")
    }

    fun updateFollow(ctx: Context, rows: List<JsonObject>) {
        val today = LocalDate.now()
        val active = rows.filter { !s(it, "status").equals("Done", ignoreCase = true) }
        follow = active.count { parseD(s(it, "follow_date"))?.let { d -> !d.isAfter(today) } == true }
        val items = active.mapNotNull { f ->
            val d = parseD(s(f, "follow_date")) ?: return@mapNotNull null
            val base = s(f, "id").toIntOrNull() ?: 0
            // Follow-up ids are offset by 1,000,000 (id 42 becomes 1000042) so they stay apart
            // from smaller task ids, and date-only entries fire at 09:00.
            RemItem(1_000_000 + base, epochOf(d.atTime(9, 0)),
                "\uD83D\uDCDE Follow-up: " + s(f, "name"),
                listOf(s(f, "mobile"), s(f, "details")).filter { it.isNotBlank() }.joinToString(" \u2022 "),
                "followup")
        }
        // In server mode an empty list is still passed, so any earlier follow-up alarms are
        // cleared.
        Reminders.setSource(ctx, "follow", if (PlanState.serverReminders) emptyList() else items)
    }

    /** Tasks + followups fetch kari reminders taza karo. */
    suspend fun refreshAll(ctx: Context) {
        // The two fetches are independent: if one returns no data, its counter and alarms keep
        // their previous values.
        safe { Net.api.list("tasks", "", "", "", "") }.data?.let { updateTasks(ctx, it) }
        safe { Net.api.list("followups", "", "", "", "") }.data?.let { updateFollow(ctx, it) }
    }
}
