/*
 * Shows a searchable list of follow-up records, each a JSON object with name, mobile, details,
 * follow_date and status, and lets the user call, message on WhatsApp, mark done or reopen, edit,
 * delete or add records. FollowUpScreen fetches the list in a LaunchedEffect keyed on the search
 * text and a reload counter, and keeps the result in res. Counts, the filtered list and its order
 * are recomputed from res on every recomposition. Every change (mark done, delete, or a save from
 * FollowDialog) is sent as a coroutine and increments reload, which restarts the fetch.
 */
package com.pelvabex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.VolunteerActivism
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.time.LocalDate

/**
 * Text colour used only for the WhatsApp action on each card.
 */
private val WaGreen = Color(0xFF25D366)

// Digits only, with the 91 country code added to 10-digit and 0-prefixed 11-digit numbers.
fun waNumber(m: String): String {
    // Example: "98765 43210" becomes "9876543210", which has 10 digits, so the result is
    // "919876543210".
    val d = m.filter { it.isDigit() }
    // "09876543210" has 11 digits and starts with 0, so the 0 is dropped and 91 is added. Any
    // other length, such as 12 digits already starting with 91, is returned unchanged, and empty
    // input returns an empty string.
    return when (d.length) { 10 -> "91$d"; 11 -> if (d.startsWith("0")) "91${d.drop(1)}" else d; else -> d }
}
fun openWhatsApp(ctx: Context, mobile: String, msg: String) {
    try {
        // Uri.encode percent-encodes the message so that spaces, & and ? in it cannot break the
        // query string.
        val uri = Uri.parse("https://wa.me/${waNumber(mobile)}?text=" + Uri.encode(msg))
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. Any failure, such as
        // no app being able to handle the link, shows a toast instead of crashing.
        ctx.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: Exception) { Toast.makeText(ctx, "Could not open WhatsApp", Toast.LENGTH_SHORT).show() }
}
fun dialNumber(ctx: Context, mobile: String) {
    try {
        // Only digits and '+' are kept. ACTION_DIAL opens the dialer with the number filled in and
        // does not place the call.
        val num = mobile.filter { it.isDigit() || it == '+' }
        ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$num")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: Exception) { Toast.makeText(ctx, "Could not open the phone app", Toast.LENGTH_SHORT).show() }
}
/**
 * The status match ignores case, and any other status, blank included, counts as open.
 */
private fun fDone(r: JsonObject) = r.s("status").equals("Done", ignoreCase = true)

@Composable fun FollowUpScreen() {
    val ctx = LocalContext.current; val sc = rememberCoroutineScope()
    // A null res means the first fetch has not finished. Incrementing reload is the only way to
    // refetch without changing the search text.
    var res by remember { mutableStateOf<ApiRes<List<JsonObject>>?>(null) }; var reload by remember { mutableIntStateOf(0) }
    var q by remember { mutableStateOf("") }; var filter by remember { mutableStateOf("Pending") }
    var editRow by remember { mutableStateOf<JsonObject?>(null) }
    var showForm by remember { mutableStateOf(false) }; var delRow by remember { mutableStateOf<JsonObject?>(null) }
    // The 250 ms delay debounces typing: a new key cancels this effect while it waits, so only the
    // last keystroke sends a request. Only an unfiltered result, when the search is blank, is
    // passed to Due.updateFollow.
    LaunchedEffect(q, reload) { delay(250); val r = safe { followUpRequest(q) }; res = r; if (q.isBlank()) r.data?.let { Due.updateFollow(ctx, it) } }
    val rows = res?.data ?: emptyList()
    val today = LocalDate.now()
    // Open follow-ups dated today or earlier.
    fun dueToday(r: JsonObject) = !fDone(r) && parseD(r.s("follow_date"))?.isAfter(today) == false
    // These counts cover every fetched row whatever chip is selected, and todayN also includes
    // overdue rows.
    val pendingN = rows.count { !fDone(it) }
    val todayN = rows.count { dueToday(it) }
    val doneN = rows.count { fDone(it) }
    // Any unknown filter value falls through to the Pending case. The sort key puts open rows
    // ("0") before done rows ("1") and then orders them by the ISO date text, which sorts in date
    // order. A blank date becomes "9999-99-99", so an undated open row gets "09999-99-99" and
    // sorts after every dated open row.
    val fil = when (filter) { "All" -> rows; "Done" -> rows.filter { fDone(it) }; "Today" -> rows.filter { dueToday(it) }; else -> rows.filter { !fDone(it) } }
        .sortedBy { (if (fDone(it)) "1" else "0") + it.s("follow_date").ifBlank { "9999-99-99" } }

    // Shop name used in the WhatsApp greeting, falling back to "My Shop" when the setting is
    // blank.
    val brand = AppState.settings.s("shop_name").ifBlank { "My Shop" }
    Box(Modifier.fillMaxSize()) {
        // The 100 dp bottom padding keeps the last card scrollable clear of the floating button.
        LazyColumn(contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 100.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)) {
            item { Hero("Follow-ups", "Stay in touch, close the loop", Icons.Rounded.VolunteerActivism,
                    Violet, Pink) {
                // Three KPI tiles share the row width equally through weight(1f).
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { Kpi("Pending", "$pendingN", Modifier.weight(1f)); Kpi("Due Today", "$todayN", Modifier.weight(1f), Coral); Kpi("Done", "$doneN", Modifier.weight(1f), Green) }
            } }
            item {
                OutlinedTextField(q, { q = it }, modifier = Modifier.fillMaxWidth(), singleLine = true,
                    placeholder = { Text("Search person or details…") }, leadingIcon = { Icon(Icons.Rounded.Search, null) },
                    shape = RoundedCornerShape(18.dp), colors = fieldColors())
                Spacer(Modifier.height(10.dp))
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Changing a chip only re-filters the rows already fetched and never sends a
                    // request.
                    for (f in listOf("All", "Pending", "Today", "Done")) Chip(f, filter == f) { filter = f }
                }
            }
            when {
                // The order matters: a null res shows the loader, and a response without data
                // shows the error, whose retry increments reload.
                res == null -> item { Loading() }; res?.data == null -> item { ErrorBox(res?.error ?: "Error") { reload++ } }
                // Rows are keyed by id, so ids must be unique within the list or LazyColumn will
                // fail.
                fil.isEmpty() -> item { Empty("No follow-ups yet. Tap + New to add one.") }; else -> items(fil, key = { it.s("id") }) { r ->
                    val done = fDone(r); val due = parseD(r.s("follow_date")); val overdue = !done && due != null && due.isBefore(today)
                    Panel(Modifier.fillMaxWidth().clickable { editRow = r; showForm = true }) { Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Avatar(r.s("name")); Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) { Text(r.s("name"), fontWeight = FontWeight.Bold, maxLines = 1); Text(r.s("mobile").ifBlank { "No phone" }, color = TextMuted, fontSize = 13.sp, fontFamily = FontFamily.Monospace) }
                            // The checks run in order: done wins, a missing or unparsable date
                            // gives "Anytime", and then the date is compared with today.
                            Badge(if (done) "Done" else if (due == null) "Anytime" else if (due.isBefore(today)) "Overdue" else if (due.isEqual(today)) "Today" else "Scheduled",
                                if (done) Green else if (overdue) Coral else Brand)
                        }
                        if (r.s("details").isNotBlank()) { Spacer(Modifier.height(10.dp)); Text(r.s("details"), maxLines = 3, overflow = TextOverflow.Ellipsis) }
                        Spacer(Modifier.height(10.dp))
                        // The date text is printed exactly as stored, with a prefix matching the
                        // badge state.
                        if (due != null) Text((if (done) "Done " else if (overdue) "Overdue " else "Due ") + r.s("follow_date"), color = TextMuted, fontSize = 12.sp)
                        else Text("No date set", color = TextMuted, fontSize = 12.sp)
                        Spacer(Modifier.height(12.dp)); Divider(color = RingOff); Spacer(Modifier.height(8.dp))
                        Row {
                            // Call and WhatsApp appear only when a mobile number is stored.
                            if (r.s("mobile").isNotBlank()) { Text("Call", modifier = Modifier.clickable { dialNumber(ctx, r.s("mobile")) }.padding(8.dp), color = Brand, fontWeight = FontWeight.SemiBold)
                                // The record's details text is appended to the greeting as is, and
                                // is empty when there are none.
                                Text("WhatsApp", modifier = Modifier.clickable { openWhatsApp(ctx, r.s("mobile"), "Hi ${r.s("name")}, quick follow-up from ${brand}. ${r.s("details")}") }.padding(8.dp), color = WaGreen, fontWeight = FontWeight.SemiBold) }
                            Spacer(Modifier.weight(1f))
                            Text(if (done) "Reopen" else "Mark Done", modifier = Modifier.clickable {
                                // The save call receives every field, copied unchanged from the
                                // row, with only status flipped between "Done" and "Open".
                                sc.launch { safe { followUpSave(mapOf("id" to r.s("id"), "name" to r.s("name"), "mobile" to r.s("mobile"), "details" to r.s("details"), "follow_date" to r.s("follow_date"), "status" to if (done) "Open" else "Done")) } }; reload++ }.padding(8.dp),
                                color = if (done) TextMuted else Green, fontWeight = FontWeight.SemiBold)
                            Text("Edit", modifier = Modifier.clickable { editRow = r; showForm = true }.padding(8.dp), color = Brand, fontWeight = FontWeight.SemiBold)
                            IconButton(onClick = { delRow = r }) { Icon(Icons.Rounded.Delete, null, tint = Coral) }
                        }
                    } }
                }
            }
        }
        // The button opens an empty form only when PlanState.canAdd allows another follow-up, and
        // otherwise hands off to Paywall.limit. Setting editRow to null marks the form as a new
        // record.
        GradientFab("New Follow Up", Icons.Rounded.PersonAdd, Modifier.align(Alignment.BottomEnd).padding(20.dp)) { if (PlanState.canAdd("followups")) { editRow = null; showForm = true } else Paywall.limit("followups") }
    }
    // Cancelling only closes the form and clears editRow, while a save also increments reload.
    if (showForm) FollowDialog(editRow, { showForm = false; editRow = null }) { showForm = false; editRow = null; reload++ }
    // A non-null delRow is what shows this confirmation, and Cancel or dismiss clears it.
    delRow?.let { r -> AlertDialog(onDismissRequest = { delRow = null },
        confirmButton = { TextButton(onClick = { sc.launch { safe { followUpDelete(r.s("id")) } }; delRow = null; reload++ }) { Text("Delete", color = Coral) } },
        dismissButton = { TextButton({ delRow = null }) { Text("Cancel") } },
        icon = { Icon(Icons.Rounded.Delete, null, tint = Coral) },
        title = { Text("Delete this follow-up?") }, text = { Text("\"${r.s("name")}\" will be removed from your follow-ups.") }, shape = RoundedCornerShape(28.dp)) }
}

/**
 * Edits initial when one is given and creates a new record when it is null, reporting back through
 * onSaved and onClose.
 */
@Composable private fun FollowDialog(initial: JsonObject?, onClose: () -> Unit, onSaved: () -> Unit) {
    val sc = rememberCoroutineScope()
    // Null both for a new record and for a stored date that cannot be parsed.
    val init = initial?.let { parseD(it.s("follow_date")) }
    var name by remember { mutableStateOf(initial?.s("name") ?: "") }; var mobile by remember { mutableStateOf(initial?.s("mobile") ?: "") }
    var details by remember { mutableStateOf(initial?.s("details") ?: "") }
    // A new record starts with a date of tomorrow. An existing record has the date on only when
    // its stored date parses, and otherwise shows tomorrow as the default. LocalDate.toString
    // yields the ISO form that the list sorts and parses.
    var dateOn by remember { mutableStateOf(initial == null || init != null) }; var dateStr by remember { mutableStateOf((init ?: LocalDate.now().plusDays(1)).toString()) }
    var busy by remember { mutableStateOf(false) }; var err by remember { mutableStateOf<String?>(null) }
    FullDialog(if (initial == null) "New Follow Up" else "Edit Follow Up", onClose, {
        BigButton("Save", busy) {
        // A blank name makes Save do nothing, with no message.
        if (name.isBlank()) return@BigButton
        // A new record sends an empty id. An edit keeps its current status, while a new record is
        // saved as "Open", and follow_date is sent empty when the date is switched off.
        busy = true; sc.launch { val r = safe { followUpSave(mapOf("id" to (initial?.s("id") ?: ""), "name" to name, "mobile" to mobile, "details" to details, "follow_date" to (if (dateOn) dateStr else ""), "status" to (initial?.s("status") ?: "Open"))) }
            // On success onSaved runs and then onClose. On failure the form stays open with the
            // error shown and Save enabled again.
            if (r.error == null) { onSaved(); onClose() } else { err = r.error; busy = false } }
    } }) { val tf = RoundedCornerShape(18.dp); OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Name *") }, leadingIcon = { Icon(Icons.Rounded.Person, null) }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = tf, colors = fieldColors())
        OutlinedTextField(value = mobile, onValueChange = { mobile = it }, label = { Text("Mobile") }, leadingIcon = { Icon(Icons.Rounded.Phone, null) }, singleLine = true, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), shape = RoundedCornerShape(18.dp), colors = fieldColors())
        OutlinedTextField(value = details, onValueChange = { details = it }, label = { Text("Details / reason") }, minLines = 4, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = fieldColors())
        // The switch sets dateOn and the picker writes dateStr. Both are read only when Save is
        // pressed.
        Panel(Modifier.fillMaxWidth()) { DatePanel("Follow-up date", dateOn, { dateOn = it }, dateStr) { dateStr = it } }
        // Holds the last save error until the next failed save replaces it.
        err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
