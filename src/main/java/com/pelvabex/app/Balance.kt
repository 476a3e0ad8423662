/*
 * Daily balance: for one day, the past balance lines and today's lines, each a label with an
 * amount as text (Entry). A day is saved through balance.php with past and today as Gson JSON text
 * of the entry lists, so the server upserts one row per day. The saved rows load once per reload;
 * the day being edited takes its lines from that day's saved row, or starts with one empty line in
 * each list. Below the editor, the detail panel steps through the saved days and can hand one back
 * to the editor, export it as CSV or print it.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Print
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch

private val gson = Gson()

/** The lines stored as JSON text in a saved row; blank text gives no lines. */
internal fun entriesOf(text: String): List<Entry> =
    gson.fromJson(text, Array<Entry>::class.java)?.toList() ?: emptyList()

/** Amounts that are blank or not numbers count as 0. */
internal fun entryTotal(es: List<Entry>) = es.sumOf { it.amt.toDoubleOrNull() ?: 0.0 }

/** "Tue, 14 Jan 2025"; a day that is not yyyy-MM-dd is shown unchanged. */
internal fun pretty(day: String): String =
    parseD(day)?.format(DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.ENGLISH)) ?: day

/**
 * Printable body for one day: a table per list with its total, then the day's total. Labels pass
 * through esc, amounts through f2 and inr.
 */
internal fun dayHtml(day: String, pe: List<Entry>, te: List<Entry>): String {
    fun table(name: String, es: List<Entry>) =
        "<h3 style='margin:14px 0 2px'>$name — ${inr(f2(entryTotal(es)))}</h3>" +
            "<table><tr><th>Label</th><th class='r'>Amount</th></tr>" +
            es.joinToString("") { "<tr><td>${esc(it.label)}</td><td class='r'>${inr(f2(it.amt.toDoubleOrNull() ?: 0.0))}</td></tr>" } +
            "</table>"
    return "<h2>Daily Balance • ${esc(pretty(day))}</h2>" + table("Past balance", pe) + table("Today", te) +
        "<h3>Total balance — ${inr(f2(entryTotal(pe) + entryTotal(te)))}</h3>"
}

@Composable
fun BalanceScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // null until the first load finishes; null data after that is the error case.
    var res by remember { mutableStateOf<ApiRes<List<JsonObject>>?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    // The day being edited, ISO yyyy-MM-dd, starting today.
    val dayState = remember { mutableStateOf(LocalDate.now().toString()) }
    val day by dayState
    val past = remember { mutableStateListOf<Entry>() }
    val today = remember { mutableStateListOf<Entry>() }
    var saving by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // The saved day the detail panel shows, and whether its lines are open.
    val curState = remember { mutableStateOf("") }
    val showState = remember { mutableStateOf(true) }

    LaunchedEffect(reload) { res = safe { loadBalances() } }
    // Newest day first, as the server sends them.
    val rows = res?.data ?: emptyList()
    val days = rows.map { s(it, "day") }
    fun rowOf(d: String) = rows.firstOrNull { s(it, "day") == d }
    // A new day, or freshly loaded rows, refill the editor from that day's saved row.
    LaunchedEffect(day, res) {
        val r = rowOf(day)
        past.clear(); past.addAll(entriesOf(r?.let { s(it, "past") }.orEmpty()).ifEmpty { listOf(Entry()) })
        today.clear(); today.addAll(entriesOf(r?.let { s(it, "today") }.orEmpty()).ifEmpty { listOf(Entry()) })
        err = null
    }
    // The detail panel keeps its day while that day is still saved, else shows the newest.
    LaunchedEffect(res) { if (curState.value !in days) curState.value = days.firstOrNull().orEmpty() }

    fun saveNow() {
        // Lines with neither a label nor an amount are left out.
        val pe = past.filter { it.label.isNotBlank() || it.amt.isNotBlank() }
        val te = today.filter { it.label.isNotBlank() || it.amt.isNotBlank() }
        scope.launch {
            saving = true; val r = safe { Net.api.saveBalance(day, gson.toJson(pe), gson.toJson(te)) }; saving = false
            if (r.success) { curState.value = day; reload++ } else err = r.message
        }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // ── editor ──
        Panel(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { prevBalanceDay(dayState) }) { Icon(Icons.Rounded.ChevronLeft, "Previous day") }
                    // Only a whole yyyy-MM-dd day is taken, because the arrows parse it.
                    DateField("Day", day, { if (parseD(it)?.toString() == it) setBalanceDay(dayState, it) }, Modifier.weight(1f))
                    IconButton(onClick = { nextBalanceDay(dayState) }) { Icon(Icons.Rounded.ChevronRight, "Next day") }
                }
                BalanceLines("Past balance", past)
                BalanceLines("Today", today)
                Text("Total balance • ₹${fmtNum(entryTotal(past) + entryTotal(today))}", fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium)
                err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                BigButton("Save Balance", saving) { saveNow() }
            }
        }

        // ── saved days ──
        when {
            res == null -> Loading()
            res?.data == null -> ErrorBox(res?.message) { reload++ }
            days.isEmpty() -> Text("No saved days yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> Panel(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    val show by showState
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Saved days (${days.size})", fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
                        TextButton(onClick = { toggleBalanceDetailShow(showState) }) { Text(if (show) "Hide" else "Show") }
                    }
                    if (show) {
                        // days is newest first, so the older neighbour is the next index.
                        val i = days.indexOf(curState.value)
                        BalanceDetailPanel(days.getOrNull(i + 1), days.getOrNull(i - 1), curState)
                        val r = rowOf(curState.value)
                        val pe = entriesOf(r?.let { s(it, "past") }.orEmpty())
                        val te = entriesOf(r?.let { s(it, "today") }.orEmpty())
                        BalanceDetailLines("Past balance", pe)
                        BalanceDetailLines("Today", te)
                        Text("Total balance • ₹${fmtNum(entryTotal(pe) + entryTotal(te))}", fontWeight = FontWeight.ExtraBold)
                        Row {
                            TextButton(onClick = { editBalanceDetail({ setBalanceDay(dayState, it) }, curState) }) {
                                Icon(Icons.Rounded.Edit, null); Spacer(Modifier.width(4.dp)); Text("Edit")
                            }
                            TextButton(onClick = { exportBalanceDetailCsv(ctx, pe, te, curState) }) {
                                Icon(Icons.Rounded.Share, null); Spacer(Modifier.width(4.dp)); Text("CSV")
                            }
                            TextButton(onClick = { printBalanceDetail(ctx, pe, te, curState) }) {
                                Icon(Icons.Rounded.Print, null); Spacer(Modifier.width(4.dp)); Text("Print")
                            }
                        }
                    }
                }
            }
        }
    }
}

/** One list of the editor: a label and an amount field per line, remove buttons, and add line. */
@Composable
private fun BalanceLines(title: String, lines: SnapshotStateList<Entry>) {
    Text("$title • ₹${fmtNum(entryTotal(lines))}", fontWeight = FontWeight.ExtraBold)
    lines.forEachIndexed { i, e ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(e.label, { lines[i] = lines[i].copy(label = it) }, label = { Text("Label") }, singleLine = true,
                modifier = Modifier.weight(1.4f), shape = RoundedCornerShape(18.dp), colors = fieldColors())
            OutlinedTextField(e.amt, { lines[i] = lines[i].copy(amt = it) }, label = { Text("Amount") }, singleLine = true,
                modifier = Modifier.weight(1f), shape = RoundedCornerShape(18.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), colors = fieldColors())
            IconButton(onClick = { lines.removeAt(i) }) { Icon(Icons.Rounded.Close, "Remove line") }
        }
    }
    TextButton(onClick = { lines.add(Entry()) }) { Icon(Icons.Rounded.Add, null); Spacer(Modifier.width(4.dp)); Text("Add line") }
}

/** A saved list as read-only rows, under its title and total. */
@Composable
private fun BalanceDetailLines(title: String, es: List<Entry>) {
    Text("$title • ₹${fmtNum(entryTotal(es))}", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurfaceVariant)
    es.forEach {
        Row(Modifier.fillMaxWidth().padding(start = 8.dp)) {
            Text(it.label, modifier = Modifier.weight(1f))
            Text("₹" + fmtNum(it.amt.toDoubleOrNull() ?: 0.0), fontWeight = FontWeight.SemiBold)
        }
    }
}
