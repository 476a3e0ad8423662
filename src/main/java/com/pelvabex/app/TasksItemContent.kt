/*
 * Builds one lazy-list row: it takes the task at index i, derives its state from remind_at against
 * the given now and today, and passes that state, with the shared reload, edit, form and delete
 * state, to TaskPanel inside a full-width Panel.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.google.gson.JsonObject

import java.time.LocalDate
import java.time.LocalDateTime

import kotlinx.coroutines.CoroutineScope

/* Renders one task row, coloured by done / overdue / due today. */
internal class TasksItemContent(
  private val items: List<JsonObject>,
  private val now: LocalDateTime,
  private val today: LocalDate,
  private val scope: CoroutineScope,
  private val reload: MutableIntState,
  private val editRow: MutableState<JsonObject?>,
  private val showForm: MutableState<Boolean>,
  private val delRow: MutableState<JsonObject?>,
) {
  @Composable operator fun invoke(itemScope: LazyItemScope, i: Int) {
    val t = items[i]; val done = isDone(t)
    val remind = parseDt(s(t, "remind_at"))
    // A task whose reminder parses to null never counts as overdue.
    val overdue = !done && remind != null && remind.isBefore(now)
    // The first match wins, so a done task stays emerald after its reminder has passed, and an
    // overdue task is rose even when it is due today.
    val accent = when { done -> emerald; overdue -> rose; remind?.toLocalDate() == today -> amber; else -> sky }
    Panel(Modifier.fillMaxWidth()) { TaskPanel(scope, t, done, reload, remind, accent, overdue, editRow, showForm, delRow) }
  }
}
