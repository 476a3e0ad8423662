/*
 * Builds the notifications screen, which lists tasks and follow-ups that are due now and below
 * them a history log of past notifications, plus small helpers that parse and format date strings
 * from the JSON records. On first composition the screen calls NotifLog.markRead, then loads tasks
 * and then follow-ups one after the other, passes each list to Due and stores it in state. On
 * every recomposition both lists are filtered down to due items. The list shows only a loader
 * until both loads have finished.
 */
package com.pelvabex.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Handshake
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.NotificationsNone
import androidx.compose.material.icons.rounded.Task
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Trims the text and turns a space separator into 'T' so both "yyyy-MM-dd HH:mm:ss" and ISO text
 * parse. take(19) drops anything past the seconds, so "yyyy-MM-dd HH:mm:ss.SSSZ" becomes
 * "yyyy-MM-ddTHH:mm:ss". Any parse failure returns null.
 */
fun parseDt(s: String): LocalDateTime? = try { LocalDateTime.parse(s.trim().replace(' ', 'T').take(19)) } catch (e: Exception) { null }

/**
 * Keeps the first 10 characters, so a full date-time string still yields its date part. Returns
 * null when that text does not parse.
 */
fun parseD(s: String): LocalDate? = try { LocalDate.parse(s.trim().take(10)) } catch (e: Exception) { null }

/**
 * Reads the date-time as wall-clock time in the device's current zone.
 */
fun epochOf(dt: LocalDateTime): Long = dt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

/**
 * Checks equality with today and the days on either side of it, and falls back to a full date.
 * LocalDate.now() is read on each call, so labels follow the device clock.
 */
fun dayLabel(d: LocalDate): String {
    val today = LocalDate.now()
    return when (d) {
        today -> "Today"
        today.plusDays(1) -> "Tomorrow"
        today.minusDays(1) -> "Yesterday"
        else -> d.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))
    }
}

/**
 * 12-hour clock with an AM/PM marker. Locale.ENGLISH keeps the marker and the month names in
 * English whatever the device language is.
 */
fun timeLabel(dt: LocalDateTime): String = dt.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH))

private fun stampLabel(ms: Long): String = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())
    .format(DateTimeFormatter.ofPattern("dd MMM, hh:mm a", Locale.ENGLISH))

/**
 * With a null onClick the row is neither clickable nor shows a chevron. The gradient runs from c1
 * to a 65%-alpha copy of c1.
 */
@Composable
internal fun AlertRow(icon: ImageVector, c1: Color, title: String, sub: String, onClick: (() -> Unit)?) {
    Panel(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = (if (onClick != null) Modifier.bounceClick(onClick) else Modifier).padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            GradientIcon(icon, c1, c1.copy(alpha = 0.65f), 44.dp)
            Column(
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text(title, fontWeight = FontWeight.Bold, maxLines = 2)
                if (sub.isNotBlank()) Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2)
            }
            if (onClick != null) Icon(Icons.Rounded.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
fun NotificationsScreen(go: (String) -> Unit) {
    val ctx = LocalContext.current
    // Null means the list has not loaded yet. An empty list means it loaded and has nothing in it.
    var tasks by remember { mutableStateOf<List<JsonObject>?>(null) }
    var follow by remember { mutableStateOf<List<JsonObject>?>(null) }
    // NotifItem keeps no read flag: the newest `unread` history entries, counted before markRead
    // below zeroes the count, stay highlighted while the screen is shown.
    val unread = remember { NotifLog.unread }
    LaunchedEffect(Unit) {
        NotifLog.markRead(ctx)
        // A null .data becomes an empty list, so the loader still ends when a load brings back
        // nothing. Follow-ups load only after tasks finish.
        tasks = safe { fetchTasks() }.data?.also { Due.updateTasks(ctx, it) } ?: emptyList()
        follow = safe { followUpRequest("") }.data?.also { Due.updateFollow(ctx, it) } ?: emptyList()
    }
    val today = LocalDate.now()
    // An item is due when its status is not "Done" (case ignored) and its reminder date is today
    // or earlier. A date that fails to parse gives null, which fails the == true check, so that
    // item is dropped.
    val dueTasks = (tasks ?: emptyList()).filter {
        !it.s("status").equals("Done", true) && parseDt(it.s("remind_at"))?.toLocalDate()?.let { d -> !d.isAfter(today) } == true
    }
    val dueFollow = (follow ?: emptyList()).filter {
        !it.s("status").equals("Done", true) && parseD(it.s("follow_date"))?.let { d -> !d.isAfter(today) } == true
    }
    // Read during composition. Items render from whatever NotifLog.items holds at that moment.
    val log = NotifLog.items

    LazyColumn(
        contentPadding = PaddingValues(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The header count covers only due items, never history.
        item { FlipIn { ScreenHeader("Notifications", "${dueTasks.size + dueFollow.size} due now", Icons.Rounded.Notifications) } }

        // Both lists still loading
        if (tasks == null || follow == null) {
            item { Box(Modifier.fillMaxWidth().padding(60.dp), contentAlignment = Alignment.Center) { LoadingBurst() } }
            // Returning here skips every later item, so the section labels and the empty state
            // never show together with the loader.
            return@LazyColumn
        }

        if (dueTasks.isNotEmpty()) {
            item { Label("Tasks due now") }
            items(dueTasks) { t -> FlipIn {
                // The !! calls re-parse the same remind_at that passed the dueTasks filter, so
                // they return non-null.
                AlertRow(Icons.Rounded.Task, emerald, t.s("title").ifBlank { "Task" }, "Due ${dayLabel(parseDt(t.s("remind_at"))!!.toLocalDate())} · ${timeLabel(parseDt(t.s("remind_at"))!!)}") { go("tasks") }
            } }
        }
        if (dueFollow.isNotEmpty()) {
            item { Label("Follow-ups due") }
            items(dueFollow) { f -> FlipIn {
                // The title is the person, then the details after a dash when there are any.
                AlertRow(Icons.Rounded.Handshake, orange, f.s("name") + f.s("details").let { if (it.isBlank()) "" else " — $it" }, dayLabel(parseD(f.s("follow_date"))!!)) { go("followup") }
            } }
        }

        // The count suffix and the Clear action appear only when the log has entries.
        item { Label("History" + if (log.isNotEmpty()) " · ${log.size}" else "",
            action = if (log.isNotEmpty()) "Clear" else null,
            onAction = { NotifLog.clear(ctx) }) }

        // The "All caught up" panel needs the log and both due lists to be empty at once.
        if (log.isEmpty() && dueTasks.isEmpty() && dueFollow.isEmpty()) {
            item {
                Panel(tint = scheme(emerald), solidColor = true, modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.fillMaxWidth().padding(28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        GradientIcon(Icons.Rounded.NotificationsNone, emerald, cyan)
                        Spacer(Modifier.height(12.dp))
                        Text("All caught up", fontWeight = FontWeight.Bold)
                        Text("Nothing due and no history yet", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }

        itemsIndexed(log) { i, n -> FlipIn {
            // Unread entries get an orange tint and an orange dot. Read entries get no tint and an
            // outline-colored dot.
            val read = i >= unread
            Panel(tint = if (read) null else orange, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(9.dp).clip(CircleShape).background(if (read) MaterialTheme.colorScheme.outline else orange))
                        Spacer(Modifier.width(8.dp))
                        Text(n.title, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    }
                    if (n.body.isNotBlank()) Text(n.body, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(stampLabel(n.time), fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        } }
    }
}
