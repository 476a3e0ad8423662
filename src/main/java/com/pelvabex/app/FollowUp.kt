/*
 * Builds the follow-up form dialog, used both to create a new entry (row is null) and to edit an
 * existing one. Each field's text lives in a remembered MutableState seeded from the row, and
 * small callback classes write edits back into those states. The primary button hands every state,
 * the row and both callbacks to FollowDialogSaveClick. That class validates and saves, then calls
 * onSaved or onClose or fills errState. Errors appear in an animated banner above the fields.
 */
package com.pelvabex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.VolunteerActivism
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonObject
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

@Composable
internal fun FollowDialog(row: JsonObject?, onClose:()->Unit, onSaved:()->Unit) {
    // The states are remembered without keys, so they are seeded only once; passing a different
    // row to a dialog already on screen does not reset the fields.
    val nameState    = remember { mutableStateOf(row?.s("name") ?: "") }
    val mobileState  = remember { mutableStateOf(row?.s("mobile") ?: "") }
    val detailsState = remember { mutableStateOf(row?.s("details") ?: "") }
    // The date toggle starts on only when the row has a non-blank follow_date; a new entry (row
    // null) starts with it off.
    val dateOnState  = remember { mutableStateOf(!row?.s("follow_date").isNullOrBlank()) }
    // Only the text before the first space of follow_date is kept, so a value of the form "D T"
    // fills the field with "D"; with no row or no follow_date it falls back to dateInDays(0).
    val dateState    = remember { mutableStateOf(row?.s("follow_date")?.split(" ")?.first()?.ifBlank { null } ?: dateInDays(0)) }
    val loadingState = remember { mutableStateOf(false) }
    val errState     = remember { mutableStateOf("") }
    val scope        = rememberCoroutineScope()

    // Its own dialog window, so the form shows above the list; tapping outside closes it.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.padding(horizontal = 16.dp), shape = RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                Row(Modifier.fillMaxWidth().padding(20.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(if (row==null) "New Follow-up" else "Edit Follow-up",
                            color = Theme.Text, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                        Text("Schedule your next client interaction",
                            color = Theme.TextMuted, fontSize = 12.sp)
                    }
                    IconButton(onClick = onClose) { Icon(Icons.Rounded.Close, "Close", tint = Theme.TextMuted) }
                }
                HorizontalDivider(color = Theme.Border)
                Spacer(Modifier.height(8.dp))

                // The banner shows whenever errState is non-empty; in this dialog only
                // FollowDialogSaveClick writes to it.
                AnimatedVisibility(errState.value.isNotEmpty()) {
                    FormError(errState.value)
                }

                Column(Modifier.padding(20.dp, vertical = 8.dp)) {
                    FormLabel("Customer Name")
                    FormTextField(value = nameState.value, onValueChange = NameFieldChange(nameState),
                        placeholder = "e.g. Rajesh Sharma", leadingIcon = Icons.Default.Person)
                    Spacer(Modifier.height(12.dp))
                    FormLabel("Mobile Number")
                    FormTextField(value = mobileState.value, onValueChange = MobileFieldChange(mobileState),
                        placeholder = "10-digit mobile", leadingIcon = Icons.Default.Phone,
                        keyboardType = KeyboardType.Phone)
                    Spacer(Modifier.height(12.dp))
                    FormLabel("Follow-up Details")
                    FormTextField(value = detailsState.value, onValueChange = DetailsFieldChange(detailsState),
                        placeholder = "Enter your remarks...", singleLine = false, maxLines = 3)
                    Spacer(Modifier.height(12.dp))

                    FormSwitch("Schedule Follow-up date", Icons.Default.DateRange, dateOnState.value, DateOnChange(dateOnState))

                    // Hiding the date field does not clear dateState; instead, the save step sends an
                    // empty follow_date whenever the toggle is off.
                    AnimatedVisibility(dateOnState.value) {
                        Column {
                            Spacer(Modifier.height(12.dp))
                            FormLabel("Date")
                            FormTextField(value = dateState.value, onValueChange = DateFieldChange(dateState),
                                placeholder = dateInDays(0), leadingIcon = Icons.Default.DateRange)
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                }

                Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    FormOutlinedButton("Cancel", Modifier.weight(1f), onClose)
                    // The label depends on row: "Add" for a new entry, "Update" for an edit. loadingState
                    // is passed to the button and is true while the save request runs.
                    FormButton(if (row==null) "Add" else "Update",
                        Modifier.weight(1f), loadingState.value, rightIcon = "→",
                        onClick = FollowDialogSaveClick(scope, nameState, errState, mobileState, row, onSaved, onClose, loadingState, detailsState, dateOnState, dateState))
                }
            }
        }
    }
}

/*
 * Shows a searchable list of follow-up records, each a JSON object with name, mobile, details,
 * follow_date and status, and lets the user call, message on WhatsApp, mark done or reopen, edit,
 * delete or add records. FollowUpScreen fetches the list in a LaunchedEffect keyed on the search
 * text and a reload counter, and keeps the result in res. Counts, the filtered list and its order
 * are recomputed from res on every recomposition. Every change (mark done, delete, or a save from
 * FollowDialog) is sent as a coroutine and increments reload, which restarts the fetch. Each card is
 * FollowUpItem → FollowUpRow, which get the screen's reload, editRow, showForm and delRow holders.
 */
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
internal fun fDone(r: JsonObject) = r.s("status").equals("Done", ignoreCase = true)

/** Follow-ups matching the search text q; a blank q gives them all. */
suspend fun followUpRequest(q: String) = Net.api.list("followups", q, "", "", "")

/** Flips one follow-up between Done and Pending, then bumps reload (FollowUpSave). */
internal suspend fun toggleDone(r: JsonObject, done: Boolean, reload: MutableIntState) = coroutineScope { FollowUpSave(r, done, reload)(this) }

@Composable fun FollowUpScreen() {
    val ctx = LocalContext.current; val sc = rememberCoroutineScope()
    // A null res means the first fetch has not finished. Incrementing reload is the only way to
    // refetch without changing the search text.
    var res by remember { mutableStateOf<ApiRes<List<JsonObject>>?>(null) }; val reloadState = remember { mutableIntStateOf(0) }; var reload by reloadState
    var q by remember { mutableStateOf("") }; var filter by remember { mutableStateOf("Pending") }
    // The holders themselves go to the card pieces; the delegates below read and write the same values.
    val editRowState = remember { mutableStateOf<JsonObject?>(null) }; var editRow by editRowState
    val showFormState = remember { mutableStateOf(false) }; var showForm by showFormState
    val delRowState = remember { mutableStateOf<JsonObject?>(null) }; var delRow by delRowState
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
    val shop = AppState.settings.s("shop_name").ifBlank { "My Shop" }
    Box(Modifier.fillMaxSize()) {
        // The 100 dp bottom padding keeps the last card scrollable clear of the floating button.
        LazyColumn(contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 100.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)) {
            item { Hero("Follow-ups", "Stay in touch, close the loop", Icons.Rounded.VolunteerActivism,
                    violet, pink) {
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
                    for (f in listOf("All", "Pending", "Today", "Done")) FilterChip(filter == f, { filter = f }, f)
                }
            }
            when {
                // The order matters: a null res shows the loader, and a response without data
                // shows the error, whose retry increments reload.
                res == null -> item { Loading() }; res?.data == null -> item { ErrorBox(res?.message ?: "Error") { reload++ } }
                // Rows are keyed by id, so ids must be unique within the list or LazyColumn will
                // fail.
                fil.isEmpty() -> item { EmptyState(Icons.Rounded.VolunteerActivism, "No follow-ups yet", "Tap + New to add one.") }
                else -> items(fil.size, key = { FollowUpIdKey(fil[it]) }, itemContent = FollowUpItem(fil, today, ctx, shop, sc, reloadState, editRowState, showFormState, delRowState))
            }
        }
        // The button opens an empty form only when PlanState.canAdd allows another follow-up, and
        // otherwise hands off to Paywall.limit. Setting editRow to null marks the form as a new
        // record.
        GradientFab("New Follow Up", Icons.Rounded.PersonAdd, Modifier.align(Alignment.BottomEnd).padding(20.dp)) { if (PlanState.canAdd("followups")) { editRow = null; showForm = true } else Paywall.limit("followups") }
    }
    // Cancelling only closes the form and clears editRow, while a save also increments reload.
    if (showForm) FollowDialog(editRow, { showForm = false; editRow = null }) { showForm = false; editRow = null; reload++ }
    // A non-null delRow is what shows this confirmation, and Cancel or dismiss clears it. Delete
    // clears delRow and bumps reload once the call has returned (DeleteClick).
    delRow?.let { r -> AlertDialog(onDismissRequest = { delRow = null },
        confirmButton = { TextButton(onClick = DeleteClick(sc, r, delRowState, reloadState)) { Text("Delete", color = Coral) } },
        dismissButton = { TextButton({ delRow = null }) { Text("Cancel") } },
        icon = { Icon(Icons.Rounded.Delete, null, tint = Coral) },
        title = { Text("Delete this follow-up?") }, text = { Text("\"${r.s("name")}\" will be removed from your follow-ups.") }, shape = RoundedCornerShape(28.dp)) }
}

/**
 * One follow-up card: an avatar in the name's colour, name and mobile, a status badge in accent,
 * the details, the due line, then Call, WhatsApp, mark done/pending, Edit and delete. Tapping the
 * card opens the edit form as well. It keeps no state: the actions go through the pieces and the
 * holders passed in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FollowUpRow(r: JsonObject, color: Color, name: String, due: LocalDate?, accent: Color, mobile: String, overdue: Boolean, ctx: Context, shop: String, scope: CoroutineScope, done: Boolean, reload: MutableIntState, editRow: MutableState<JsonObject?>, showForm: MutableState<Boolean>, delRow: MutableState<JsonObject?>) {
    val today = LocalDate.now()
    Column(Modifier.clickable { editRow.value = r; showForm.value = true }.padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(44.dp).clip(CircleShape).background(color), contentAlignment = Alignment.Center) { Text(name.take(1).uppercase(), color = Color.White, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) { Text(name, fontWeight = FontWeight.Bold, maxLines = 1); Text(mobile.ifBlank { "No phone" }, color = MutedText, fontSize = 13.sp, fontFamily = FontFamily.Monospace) }
            // The checks run in order: done wins, a missing or unparsable date
            // gives "Anytime", and then the date is compared with today.
            Badge(if (done) "Done" else if (due == null) "Anytime" else if (due.isBefore(today)) "Overdue" else if (due.isEqual(today)) "Today" else "Scheduled",
                accent)
        }
        if (r.s("details").isNotBlank()) { Spacer(Modifier.height(10.dp)); Text(r.s("details"), maxLines = 3, overflow = TextOverflow.Ellipsis) }
        Spacer(Modifier.height(10.dp))
        // The date text is printed exactly as stored, with a prefix matching the
        // badge state.
        if (due != null) Text((if (done) "Done " else if (overdue) "Overdue " else "Due ") + r.s("follow_date"), color = MutedText, fontSize = 12.sp)
        else Text("No date set", color = MutedText, fontSize = 12.sp)
        Spacer(Modifier.height(12.dp)); Divider(color = Theme.Border); Spacer(Modifier.height(8.dp))
        // A FlowRow, so on a narrow screen the last actions wrap to a second line instead of being
        // squeezed out.
        FlowRow {
            // Call and WhatsApp appear only when a mobile number is stored.
            if (mobile.isNotBlank()) { Text("Call", modifier = Modifier.clickable(onClick = FollowUpDial(ctx, mobile)).padding(8.dp), color = Brand, fontWeight = FontWeight.SemiBold)
                // The greeting names the shop and adds the details; WhatsApp is a
                // plan feature, so FollowUpWhatsApp asks requireFeature first.
                Text("WhatsApp", modifier = Modifier.clickable(onClick = FollowUpWhatsApp(name, shop, r, ctx, mobile)).padding(8.dp), color = WaGreen, fontWeight = FontWeight.SemiBold) }
            Spacer(Modifier.weight(1f))
            // Only id and status are sent; reload is bumped once the save returns.
            Row(Modifier.clickable(onClick = ToggleDoneClick(scope, r, done, reload)).padding(8.dp), verticalAlignment = Alignment.CenterVertically) { DoneIconLabel(done) }
            Text("Edit", modifier = Modifier.clickable { editRow.value = r; showForm.value = true }.padding(8.dp), color = Brand, fontWeight = FontWeight.SemiBold)
            IconButton(onClick = DeleteRowClick(r, delRow), modifier = Modifier.size(36.dp)) { Icon(Icons.Rounded.Delete, "Delete", tint = Coral) }
        }
    }
}
