/*
 * Builds parts of a task list screen: a chip row that writes the chosen filter name into shared
 * state, an error box, a status icon, and a coroutine that flips a task's status through the API.
 * The error retry and the status save both bump the same MutableIntState counter, which links user
 * actions to a reload.
 */
package com.pelvabex.app

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Done
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun TaskFilterRow(filter: MutableState<String>) {
    // A chip shows as selected only when filter.value exactly equals one of these labels.
    val filters = listOf("Pending", "Today", "Done", "All")
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(filters) { f ->
            FilterChip(selected = filter.value == f, onClick = { filter.value = f }, label = { Text(f) }, shape = RoundedCornerShape(12.dp))
        }
    }
}

@Composable
private fun TaskErrorItem(res: MutableState<ApiRes<List<JsonObject>>?>, reloadToken: MutableIntState) {
    // When res.value is null, ErrorBox gets a null message; retry just increments the shared
    // counter.
    ErrorBox(res.value?.message) { reloadToken.intValue++ }
}

private fun taskIdOf(r: JsonObject) = r.s("id")

private fun launchTaskSave(
    scope: CoroutineScope,
    r: JsonObject,
    done: Boolean,
    reloadToken: MutableIntState
) {
    scope.launch {
        safe {
            // The sent status is the inverse of done: done=true sends "Pending", done=false sends
            // "Done".
            Net.api.act("tasks", "save", mapOf(
                "id" to r.s("id"),
                "status" to if (done) "Pending" else "Done",
            ))
        }
        // The counter is incremented only after the safe block has returned, inside the same
        // coroutine.
        reloadToken.intValue++
    }
}

@Composable
private fun TaskStatusIcon(done: Boolean) {
    // The icon has a null content description, so screen readers skip it.
    Icon(
        if (done) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
        null,
        modifier = Modifier.size(28.dp),
        tint = if (done) emerald else MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/*
 * Shows a task list with counts, filter chips and an exact-alarm warning, and lets the user add,
 * edit, complete and delete tasks, each with an optional reminder time. TasksScreen loads the rows
 * in a LaunchedEffect keyed on an integer reload counter. Every change (save, status toggle,
 * delete) goes through call and then increments that counter, so the whole list is fetched again
 * rather than patched in place. TaskDialog owns the form state for one task and reports back
 * through onSaved or onClose. After a successful save it passes the stored row to Alarms.syncTask.
 * Shared rules across the file: isDone matches status case-insensitively, and remind_at strings
 * are written as "yyyy-MM-dd HH:mm:ss".
 */
/** "23:45" → "11:45 PM", otherwise unchanged. */
fun hhmm12(v: String): String = try {
    // Locale.ENGLISH keeps the AM/PM marker in English on every device, and "hh" pads the hour, so
    // "09:05" becomes "09:05 AM" and "00:30" becomes "12:30 AM".
    LocalTime.parse(v).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH))
} catch (_: Exception) {
    // Any value LocalTime.parse rejects is returned unchanged, for example a blank string or
    // "25:00".
    v
}

/** Tappable time button — opens the 12-hour (AM/PM) system clock. */
@Composable
fun TimeField(
    label: String,
    value: String,
    onPick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The picker opens at the hour and minute already in value, taking each from "HH:mm"
    // separately and falling back to the current clock for any part that is missing or not a
    // number. The choice is always returned as zero-padded 24-hour "HH:mm" with Locale.US digits,
    // whatever the dialog displays.
    val ctx = LocalContext.current
    OutlinedButton(
        onClick = {
            val now = LocalTime.now()
            val hour = value.split(":").getOrNull(0)?.toIntOrNull() ?: now.hour
            val minute = value.split(":").getOrNull(1)?.toIntOrNull() ?: now.minute
            TimePickerDialog(
                ctx,
                { _, pickedHour, pickedMinute ->
                    onPick(
                        String.format(
                            Locale.US,
                            "%02d:%02d",
                            pickedHour,
                            pickedMinute
                        )
                    )
                },
                hour,
                minute,
                false // false = 12-hour AM/PM
            ).show()
        },
        modifier = modifier.height(54.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Icon(Icons.Rounded.Schedule, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp));
        // Until a time is picked, the label is shown instead of the time.
        Text(if (value.isBlank()) label else hhmm12(value), maxLines = 1)
    }
}

/**
 * The comparison ignores case, so "done" and "DONE" also count as completed. Every other status,
 * including a blank one, counts as pending.
 */
internal fun isDone(row: JsonObject) = s(row, "status").equals("Done", true)

/** Every task, unfiltered (the screen filters and counts them itself). */
suspend fun fetchTasks() = Net.api.list("tasks", "", "", "", "")

/** Runs one Api call through safe. null = failure: no reply, or success false. */
private suspend fun <T> call(block: suspend (Api) -> ApiRes<T>): ApiRes<T>? = safe { block(Net.api) }.takeIf { it.success }

private suspend fun Api.saveTask(p: Map<String, String>) = act("tasks", "save", p)

private suspend fun Api.deleteTask(id: String) = act("tasks", "delete", mapOf("id" to id))

/** Key, value, key, value… as a map that more keys can be put into. */
private fun params(vararg kv: String) = kv.toList().chunked(2).associate { it[0] to it[1] }.toMutableMap()

/** The reminder switch, and while it is on the date and time pickers side by side. */
@Composable
private fun reminderFields(on: Boolean, date: String, time: String, onOn: (Boolean) -> Unit, onDate: (String) -> Unit, onTime: (String) -> Unit) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Remind me", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Switch(on, onOn)
        }
        if (on) Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            DateField("Date", date, onDate, Modifier.weight(1f))
            TimeField("Time", time, onTime, Modifier.weight(1f))
        }
    }
}

@Composable
private fun TaskDialog(row: JsonObject?, onClose: () -> Unit, onSaved: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // This is null for a new task and for an existing task whose remind_at does not parse. That
    // null decides both whether the reminder starts switched on and which default date and time
    // are used.
    val oldDt = row?.let { parseDt(s(it, "remind_at")) }
    var title by remember { mutableStateOf(row?.let { s(it, "title") } ?: "") }
    var details by remember { mutableStateOf(row?.let { s(it, "details") } ?: "") }
    // A new task starts with the reminder on. An edited task starts with it on only if its stored
    // remind_at parsed.
    var remindOn by remember { mutableStateOf(row == null || oldDt != null) }
    var date by remember { mutableStateOf(oldDt?.toLocalDate()?.toString() ?: LocalDate.now().toString()) }
    var time by remember {
        // The default time is the next whole hour. At 14:37, for example, plusHours(1).hour gives
        // 15, so the field shows "15:00".
        mutableStateOf(oldDt?.toLocalTime()?.let { String.format(Locale.US, "%02d:%02d", it.hour, it.minute) } ?: String.format(Locale.US, "%02d:00", LocalTime.now().plusHours(1).hour))
    }
    var loading by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    FullDialog(if (row == null) "New Task" else "Edit Task", onClose, {
        BigButton("Save", loading) {
            // A title made only of spaces counts as missing. The value sent is the untrimmed
            // title.
            if (title.trim().isEmpty()) {
                err = "Title is required"; return@BigButton
            }
            val p = params("title", title, "details", details)
            // remind_at is always sent: the picked time while the reminder is on, and "" when it
            // is off, which clears a stored reminder.
            p["remind_at"] = if (!remindOn) "" else if (date.isBlank() || time.isBlank()) {
                err = "Pick date & time"; return@BigButton
            } else "$date $time:00"
            scope.launch {
                // A null from call is treated as failure. The dialog then stays open with an error
                // and the user can retry.
                loading = true; err = null; if (row == null) {
                    val response = call { c ->
                        c.saveTask(
                            p
                        )
                    }
                    if (response == null) err = "Couldn't save" else {
                        // The new task's row from the save response goes straight to the alarm
                        // sync. No second fetch is made.
                        Alarms.syncTask(ctx, response.data); onSaved()
                    }
                } else {
                    // When editing, the id is merged into the same parameters. There is no
                    // get-by-id endpoint, so the alarm is synced from the row the save replies with.
                    val response = call { c -> c.saveTask(p + ("id" to idStr(row))) }
                    if (response == null) err = "Couldn't save" else {
                        Alarms.syncTask(ctx, response.data); onSaved()
                    }
                }; loading = false
            }
        }
    }) {
        OutlinedTextField(
            title,
            { title = it },
            Modifier.fillMaxWidth(),
            label = { Text("Title") },
            shape = RoundedCornerShape(18.dp),
            colors = fieldColors(),
            singleLine = true
        )
        OutlinedTextField(
            details,
            { details = it },
            Modifier.fillMaxWidth(),
            label = { Text("Details") },
            shape = RoundedCornerShape(18.dp),
            colors = fieldColors(),
            minLines = 3
        )
        // reminderFields gets the three current values along with setters, in the order remindOn,
        // date, time.
        Panel(Modifier.fillMaxWidth()) {
            reminderFields(
                remindOn,
                date,
                time,
                {remindOn = it},
                {date = it},
                {time = it}
            )
        }
        err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

@Composable
fun TasksScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // A null res means a load is in progress, which shows the skeleton. A res with null data means
    // the load failed, which shows the error view.
    var res by remember { mutableStateOf<ApiRes<List<JsonObject>>?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    var filter by remember { mutableStateOf("Pending") }
    var showForm by remember { mutableStateOf(false) }
    var editRow by remember { mutableStateOf<JsonObject?>(null) }
    var delRow by remember { mutableStateOf<JsonObject?>(null) }
    val lifecycle by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // Changing reload cancels any fetch still running and starts a new one. Incrementing the
    // counter is the only way this screen refreshes.
    LaunchedEffect(reload) {
        // The result is stored even when it is a failure. Due.updateTasks is given the rows only
        // when data is present.
        safe { fetchTasks() }.also { res = it }.data?.let {
            Due.updateTasks(
                ctx,
                it
            )
        }
    }
    // While loading or after an error, the counts below are all zero because this list is empty.
    val all = res?.data ?: emptyList()
    val today = LocalDate.now();
    // now is read once per recomposition, and every row's overdue flag is compared against it.
    val now = LocalDateTime.now(); val pendingN =
        all.count { !isDone(it) }; val dueN =
        all.count { it.dueToday(today) }; val doneN = all.count { isDone(it) }
    // "Pending" and any unrecognised filter value both fall through to the else branch.
    val rows = when (filter) {
        "Today" -> all.filter {
            it.dueToday(
                today
            )
        }
        "Done" -> all.filter { isDone(it) }
        "All" -> all
        else -> all.filter { !isDone(it) }
    }.sortedWith(compareBy({ if (isDone(it)) "1" else "0" }, { s(it,"remind_at").ifBlank { "9999-99-99 99:99:99" } }))
    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            contentPadding = PaddingValues(20.dp, 4.dp, 20.dp, 100.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            item {
                Panel(Modifier.fillMaxWidth()) { Column(Modifier.padding(16.dp)) {
                    Text("PENDING", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.ExtraBold)
                    Text("You're on track today", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                    Text("$pendingN to do · $dueN due today · $doneN done", color = MaterialTheme.colorScheme.onSurfaceVariant)
                } }
            }
            // canScheduleExactAlarms exists only from API 31, so the SDK check must run first. On
            // older versions the warning is never shown. The lifecycle state is read so that coming
            // back from the settings page (a resume) checks again.
            if (lifecycle.isAtLeast(Lifecycle.State.STARTED) && Build.VERSION.SDK_INT >= 31 && !ctx.getSystemService(AlarmManager::class.java)!!.canScheduleExactAlarms()) item {
                Panel(Modifier.fillMaxWidth()) { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Reminder timing is off", fontWeight = FontWeight.ExtraBold)
                    Text("Reminders may be delayed. Allow exact alarms in system settings for on-time notifications.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    AppButton("Fix Now", Modifier.fillMaxWidth()) { Alarms.requestExactAlarm(ctx) }
                } }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("Pending","Today","All","Done").forEach { value -> FilterChip(selected = filter == value, onClick = { filter = value }, label = { Text(value) }) }
                }
            }
            if (res == null) item { SkeletonCard() }
            else if (res?.data == null) item {
                ErrorBox(
                    "We couldn't load this right now."
                ) { res = null; reload++ }
            }
            else if (rows.isEmpty()) item {
                EmptyState(
                    Icons.Rounded.Done,
                    "All clear",
                    "No tasks here · tap New Task to add one."
                )
            }
            else items(
                rows,
                key = { idStr(it) }) { item ->
                val done = isDone(item); val dt = parseDt(s(item,"remind_at"));
                // Done tasks are never overdue. A task with no parseable reminder is never overdue
                // either.
                val overdue = !done && dt != null && dt.isBefore(now)
                Panel(
                    Modifier.fillMaxWidth().clickable { editRow = item; showForm = true }
                ) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(verticalAlignment = Alignment.Top) {
                            IconButton(
                                onClick = {
                                    scope.launch {
                                        // The result of the toggle is not checked. The list
                                        // reloads either way and shows whatever status the server
                                        // now has.
                                        call {
                                            c ->
                                            c.saveTask(
                                                params(
                                                    "id",
                                                    idStr(item),
                                                    "status",
                                                    if (done) "Pending" else "Done"
                                                )
                                            )
                                        }
                                        reload++
                                    }
                                },
                                modifier = Modifier.size(28.dp)
                            ) {
                                Icon(
                                    if (done) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
                                    if (done) "Mark as open" else "Mark as done",
                                    tint = if (done) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                                    modifier = Modifier.size(22.dp)
                                )
                            }
                            Column(Modifier.weight(1f)) {
                                Text(
                                    s(item,"title"),
                                    fontWeight = FontWeight.ExtraBold,
                                    textDecoration = if (done) TextDecoration.LineThrough else null,
                                    color = if (done) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface
                                )
                                Text(
                                    when { done && dt != null -> "Done · ${fmtDt(dt)}"; done -> "Done"; dt == null -> "No reminder"; overdue -> "Overdue · ${fmtDt(dt)}"; else -> fmtDt(dt) },
                                    color = when { overdue -> MaterialTheme.colorScheme.error; done -> MaterialTheme.colorScheme.onSurfaceVariant; else -> MaterialTheme.colorScheme.primary },
                                    style = MaterialTheme.typography.bodySmall,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                            // This only opens the confirmation dialog. Nothing is deleted until
                            // the user confirms there.
                            IconButton({ delRow = item }) { Icon(Icons.Rounded.Delete, "Delete", tint = MaterialTheme.colorScheme.error) }
                        }
                        val details = s(item,"details")
                        if (details.isNotBlank()) Text(details, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
        GradientFab(
            "New Task",
            Icons.Rounded.Add,
            Modifier.align(Alignment.BottomEnd).padding(20.dp)
        ) {
            // Opening a blank form first needs PlanState to allow another task. Editing an
            // existing row skips this check.
            if (PlanState.canAdd("tasks")) {
                editRow = null
                showForm = true
            } else Paywall.limit("tasks")
        }
    }
    if (showForm) {
        // Closing and saving both reset the form state, but only a save increments reload.
        TaskDialog(
            editRow,
            { showForm = false; editRow = null }) {
            showForm = false; editRow = null; reload++
        }
    }
    // The confirmation dialog stays on screen as long as delRow holds a row. Dismissing it or
    // pressing Cancel just clears delRow.
    delRow?.let { r ->
        AlertDialog(
            {
                delRow = null
            },
            confirmButton = {
                TextButton({
                    scope.launch {
                        // The delete result is ignored. The dialog closes and the list reloads
                        // whether or not the call succeeded.
                        call { c -> c.deleteTask(idStr(r)) }
                        delRow = null
                        reload++
                    }
                }) {
                    Text("Delete", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(
                    {
                        delRow = null
                    }) { Text("Cancel") }
            },
            icon = {
                Icon(
                    Icons.Rounded.Delete,
                    null,
                    tint = MaterialTheme.colorScheme.error
                )
            },
            title = {
                Text(
                    "Delete task?",
                    fontWeight = FontWeight.ExtraBold
                )
            },
            text = {
                Text(
                    "\"${s(r,"title")}\" will be deleted and its reminder will be cancelled."
                )
            },
            shape = RoundedCornerShape(28.dp)
        )
    }
}

/**
 * A row counts as due when it is pending and its reminder date is today or earlier, so overdue
 * tasks are included. If remind_at does not parse, the chain yields null, null == false is false,
 * and the row is excluded.
 */
private fun JsonObject.dueToday(today: LocalDate) =
    !isDone(this) && parseDt(s(this,"remind_at"))?.toLocalDate()
        ?.isAfter(today) == false
