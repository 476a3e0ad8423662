/*
 * Runs a daily expense tracker screen. It fetches expense records as JSON objects for a search
 * text and a date range. It works out today, yesterday, 7-day, month and per-category totals on
 * the device, and lists the entries grouped by day, each with edit and delete. ExpenseScreen owns
 * all state: a LaunchedEffect keyed on the filters and a reload counter refetches the records, and
 * a successful add or edit, or any finished delete, bumps that counter so every total is
 * recomputed from fresh data. catColor and catIcon give the summary, category and list rows the
 * same colour and icon per category, and expenseHtml renders the same records as an HTML report,
 * newest day first.
 */
package com.pelvabex.app

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.Eco
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.LocalCafe
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.Print
import androidx.compose.material.icons.rounded.Receipt
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/* ── PROFESSIONAL EXPENSES (daily entry) ── */
internal val ExpCats = listOf("Food", "Vegetables", "Groceries", "Tea & Snacks", "Travel", "Bills", "Other")

/**
 * Matches both the ExpCats names and alternate names, so records stored under either get the same
 * colour. "Other", blank and any unknown name fall through to slate.
 */
internal fun catColor(c: String): Color = when (c) {
    "Food", "Khana" -> amber
    "Vegetables", "Sabji" -> emerald
    "Groceries", "Kirana" -> sky
    "Tea & Snacks", "Chay-Nashta" -> orange
    "Travel" -> violet
    "Bills", "Bill" -> rose
    else -> slate
}
/**
 * Uses the same branches as catColor so a category's icon and tint stay paired. A new category
 * needs a branch in both functions, or it gets the slate and three-dot fallback.
 */
internal fun catIcon(c: String): ImageVector = when (c) {
    "Food", "Khana" -> Icons.Rounded.Restaurant
    "Vegetables", "Sabji" -> Icons.Rounded.Eco
    "Groceries", "Kirana" -> Icons.Rounded.ShoppingCart
    "Tea & Snacks", "Chay-Nashta" -> Icons.Rounded.LocalCafe
    "Travel" -> Icons.Rounded.DirectionsCar
    "Bills", "Bill" -> Icons.Rounded.Receipt
    else -> Icons.Rounded.MoreHoriz
}

/**
 * Missing or non-numeric amounts count as 0.0, so every sumOf over records still completes. For
 * example, "12.5" gives 12.5 and "abc" gives 0.0.
 */
internal fun amtOf(o: JsonObject) = s(o, "amount").toDoubleOrNull() ?: 0.0
/**
 * When parseD reads the day, dayLabel is joined with the three-letter weekday, such as "<label> •
 * Tue". Locale.ENGLISH keeps that abbreviation the same whatever the device language. An
 * unreadable day string is returned unchanged.
 */
internal fun dayTitle(day: String) = parseD(day)?.let { "${dayLabel(it)} • ${it.format(DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH))}" } ?: day

/**
 * Translucent white tile drawn over a coloured card. The value is prefixed with the rupee sign and
 * kept to one line so three tiles fit side by side.
 */
@Composable
internal fun MiniStat(label: String, value: Double, modifier: Modifier = Modifier) {
    Column(
        modifier.clip(RoundedCornerShape(16.dp)).background(Color.White.copy(0.18f))
            .padding(horizontal = 12.dp, vertical = 10.dp)
    ) {
        Text(label, color = Color.White.copy(0.8f), style = MaterialTheme.typography.labelSmall)
        Text("₹" + fmtNum(value), color = Color.White, fontWeight = FontWeight.ExtraBold, maxLines = 1)
    }
}

/**
 * Builds one HTML string: a heading with the entry count and grand total, then one section per
 * day, each with its subtotal and a three-column table. Titles, categories and day headers pass
 * through esc before they are embedded. Amounts go through f2 and then inr. An empty list yields
 * only the heading, reading 0 entries.
 */
internal fun expenseHtml(rows: List<JsonObject>): String {
    val total = rows.sumOf(::amtOf)
    var h = "<h2>Expense Report (${rows.size} entries • ${inr(f2(total))})</h2>"
    // Keys are the first 10 characters of exp_date, so any time suffix is dropped and entries land
    // under their calendar day. Keys sort descending as plain strings, which puts yyyy-MM-dd dates
    // newest first.
    rows.groupBy { s(it, "exp_date").take(10) }.entries
        .sortedByDescending { it.key }.forEach { (d, rs) ->
            h += "<h3 style='margin:14px 0 2px'>${esc(dayTitle(d))} — ${inr(f2(rs.sumOf(::amtOf)))}</h3>" +
                "<table><tr><th>Expense</th><th>Category</th><th class='r'>Amount</th></tr>" +
                rs.joinToString("") {
                    "<tr><td>${esc(s(it, "title"))}</td><td>${esc(s(it, "category"))}</td>" +
                        "<td class='r'>${inr(f2(amtOf(it)))}</td></tr>"
                } + "</table>"
        }
    return h
}



/**
 * All screen state lives here and is read back through the LazyColumn and the two dialogs at the
 * bottom. Clicks only change state, and network calls run in coroutines from scope.
 */
@Composable
fun ExpenseScreen() {
    // Save, update and delete start from click handlers outside composition, so they need this
    // composition-bound scope to launch.
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // null means the first fetch has not finished. Non-null with null data is the error case, and
    // a data list is success. res is never reset to null on refetch, so the old list stays visible
    // until the new result replaces it.
    var res by remember { mutableStateOf<ApiRes<List<JsonObject>>?>(null) }
    // Counter used as a LaunchedEffect key. Incrementing it refetches with unchanged filters;
    // retry, add, edit and delete all do this.
    var reload by remember { mutableIntStateOf(0) }

    // built-in filter state
    var q by remember { mutableStateOf("") }
    // A blank from is replaced by defFrom at fetch time. A blank to is passed through unchanged.
    var from by remember { mutableStateOf("") }
    var to by remember { mutableStateOf("") }

    // add-expense state
    var title by remember { mutableStateOf("") }
    var amt by remember { mutableStateOf("") }
    // Category and date are not cleared after a save, so consecutive entries keep the last choice.
    var cat by remember { mutableStateOf(ExpCats[0]) }
    // LocalDate.toString gives yyyy-MM-dd, the same form the take(10) day keys and parseD
    // comparisons work with.
    var date by remember { mutableStateOf(LocalDate.now().toString()) }
    var adding by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }

    // Setting edit or del to a record opens the edit dialog or the delete confirmation below.
    // Setting it back to null closes it.
    var edit by remember { mutableStateOf<JsonObject?>(null) }
    var del by remember { mutableStateOf<JsonObject?>(null) }
    // Fixed at 90 days before the day this screen was first composed, so recompositions never move
    // the default range.
    val defFrom = remember { LocalDate.now().minusDays(90).toString() }

    // Any key change cancels the running effect and starts a new one. Only the last change within
    // 250 ms reaches fetchExpenses. The effect also runs on first composition, so the initial load
    // waits the same 250 ms.
    LaunchedEffect(q, from, to, reload) {
        delay(250) // debounce so typing doesn't fire a request per letter
        res = safe { fetchExpenses(q, if (from.isBlank()) defFrom else from, to) }
    }
    // Checks run in order: title, amount, then plan limit. The first failure sets err or opens the
    // paywall and returns before any request. For example, an amount of "0" or "abc" becomes 0.0
    // and gets the amount message.
    fun addNow() {
        val v = amt.toDoubleOrNull() ?: 0.0
        if (title.isBlank()) { err = "Please enter what you spent on"; return }
        if (v <= 0.0) { err = "Please enter the amount"; return }
        if (!PlanState.canAdd("expenses")) { Paywall.limit("expenses"); return }
        err = null
        scope.launch {
            // adding is true only while saveExpense runs, which is what puts the save button into
            // its busy state.
            adding = true; val r = safe { saveExpense(v, title, cat, date) }; adding = false
            // afterSave sees every result. When it reports the failure as handled, err stays null
            // instead of showing r.message.
            val handled = afterSave("expenses", true, r)
            // Only title and amount are cleared. The reload bump brings the new entry into the
            // list and the totals.
            if (r.success) { title = ""; amt = ""; reload++ } else if (!handled) err = r.message
        }
    }

    // While loading or after an error the list is empty, so every total below shows 0.
    val list = res?.data ?: emptyList()
    val today = LocalDate.now()
    // Records whose exp_date parseD cannot read drop out of all date-based totals but still appear
    // in the day groups.
    val todayRows = list.filter { parseD(s(it, "exp_date")) == today }
    val todayTotal = todayRows.sumOf(::amtOf)
    val yesterday = list.filter { parseD(s(it, "exp_date")) == today.minusDays(1) }.sumOf(::amtOf)
    // Inclusive 7-day window from today minus 6 through today. Totals only cover fetched rows, and
    // the fetch defaults to the last 90 days, so a user-set range narrows the week and month
    // figures too.
    val week = list.filter { val d = parseD(s(it, "exp_date")); d != null && !d.isBefore(today.minusDays(6)) && !d.isAfter(today) }.sumOf(::amtOf)
    val month = list.filter { val d = parseD(s(it, "exp_date")); d != null && d.year == today.year && d.month == today.month }.sumOf(::amtOf)
    // category totals cover today's entries only
    val byCat = todayRows.groupBy { s(it, "category") }
        .map { (c, rs) -> c to rs.sumOf(::amtOf) }.sortedByDescending { it.second }
    // Uses the same 10-character day keys and descending string order as expenseHtml, so the
    // screen and the report group identically.
    val groups = list.groupBy { s(it, "exp_date").take(10) }.entries.sortedByDescending { it.key }

    // Four fixed cards come first, followed by one status item or the grouped day list.
    LazyColumn(
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // ── Big Daily Summary (collapsible) ──
        item(key = "summary") {
            // rememberSaveable keeps each card's open flag when it scrolls out of the lazy list or
            // the configuration changes. The summary starts open.
            var open by rememberSaveable { mutableStateOf(true) }
            CollapseCard(
                title = "Aaj ka Kharcha • ₹${fmtNum(todayTotal)}",
                sub = "${todayRows.size} items aaj  •  Kal ₹${fmtNum(yesterday)}  •  7 din ₹${fmtNum(week)}",
                grad = sunsetGrad, open = open, onToggle = { open = !open }) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each tile takes weight 1f, so the three split the row width equally.
                    MiniStat("Kal ka Kharcha", yesterday, Modifier.weight(1f))
                    MiniStat("Hafte ka Kharcha", week, Modifier.weight(1f))
                    MiniStat("Iss mahine ka Kharcha", month, Modifier.weight(1f))
                }
                Spacer(Modifier.height(10.dp))
                Text("Aaj (${dayLabel(today)}) — ${todayRows.size} items • ₹${fmtNum(todayTotal)}",
                    color = Color.White, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(6.dp))
                // Today's entries are laid out eagerly inside this one lazy item, so a long day
                // makes a tall card.
                if (todayRows.isEmpty()) Text("Aaj ka koi kharcha nahin hai.", color = Color.White.copy(0.75f), style = MaterialTheme.typography.bodySmall)
                else todayRows.forEach { e ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(catIcon(s(e, "category")), null, tint = Color.White, modifier = Modifier.size(15.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("${s(e, "title")}  •  ${s(e, "category")}", color = Color.White,
                            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f), maxLines = 1)
                        Text("₹" + fmtNum(amtOf(e)), color = Color.White, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }

        // ── category totals (collapsible) ──
        if (byCat.isNotEmpty()) {
            // Only added when today has entries, because byCat is built from todayRows.
            item(key = "cats") {
                var open by rememberSaveable { mutableStateOf(true) }
                CollapseCard(title = "Category Totals", open = open, onToggle = { open = !open }) {
                    // byCat is already sorted by total, largest first.
                    byCat.forEach { (c, v) ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(catIcon(c), null, tint = catColor(c), modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(8.dp))
                            Text(c, color = Slate900, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            Text("₹" + fmtNum(v), color = Slate900, fontWeight = FontWeight.ExtraBold)
                        }
                    }
                }
            }
        }

        // ── add expense (collapsible) ──
        item(key = "add") {
            var open by rememberSaveable { mutableStateOf(true) }
            CollapseCard(title = "Kuch Naya Kharcha Likhein", open = open, onToggle = { open = !open }) {
                OutlinedTextField(title, { title = it }, label = { Text("Kharcha ka naam (jaise: Namkeen)") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = fieldColors())
                OutlinedTextField(amt, { amt = it }, label = { Text("Kitne paise (₹)") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), colors = fieldColors())
                Dropdown("Kis cheez par (category)", cat, ExpCats, { cat = it }, Modifier.fillMaxWidth())
                DateField("Kis din ka", date, { date = it }, Modifier.fillMaxWidth())
                err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // The button shows busy while adding is true, the span of the save request.
                BigButton("Save Kar Dein", adding) { addNow() }
            }
        }

        // ── built-in filter (collapsible) ──
        item(key = "filter") {
            // Starts closed. The search and date filters keep applying while the card is
            // collapsed.
            var open by rememberSaveable { mutableStateOf(false) }
            CollapseCard(title = "Kharcha Dhoondein", open = open, onToggle = { open = !open }) {
                OutlinedTextField(q, { q = it }, label = { Text("Naam ya category dhoondein") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(700.dp), colors = fieldColors(),
                    trailingIcon = { Icon(Icons.Rounded.Search, null, tint = Slate600) })
                Spacer(Modifier.height(8.dp))
                // Each date change re-keys the LaunchedEffect and starts a debounced refetch.
                DateRangeField("Kis tareekh se kis tak", from, to, { from = it }, { to = it }, Modifier.fillMaxWidth())
            }
        }

        // ── print report: the fetched entries, so the search and dates apply ──
        if (list.isNotEmpty()) item(key = "print") {
            TextButton(onClick = ExpenseReportPrinter(ctx, list)) {
                Icon(Icons.Rounded.Print, null, tint = Brand); Spacer(Modifier.width(6.dp))
                Text("Print Expense Report", color = Brand, fontWeight = FontWeight.Bold)
            }
        }

        when {
            // This branch must come before the data check, because res?.data is also null while
            // res is null.
            res == null -> item(key = "loading") { Loading() }
            // The retry callback bumps reload, refetching with the current filters.
            res?.data == null -> item(key = "error") { ErrorBox(res?.message) { reload++ } }
            // Reached only when the fetch succeeded but matched no records.
            list.isEmpty() -> item(key = "empty") {
                Column(Modifier.fillMaxWidth().padding(vertical = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Rounded.Receipt, null, tint = Slate400, modifier = Modifier.size(56.dp))
                    Spacer(Modifier.height(8.dp))
                    Text("Koi kharcha nahin mila. Ooper ka kharcha likhein.", color = Slate600, fontWeight = FontWeight.SemiBold)
                }
            }
            else -> groups.forEach { (day, rows) ->
                item(key = "h$day") {
                    // The header key carries an "h" prefix so it cannot clash with the record-id
                    // keys of rows in the same LazyColumn.
                    Row(Modifier.fillMaxWidth().padding(start = 6.dp, top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.width(4.dp).height(18.dp).clip(RoundedCornerShape(50)).background(brush = amberGrad))
                        Spacer(Modifier.width(8.dp))
                        Text(dayTitle(day), fontWeight = FontWeight.ExtraBold, color = Slate900, modifier = Modifier.weight(1f))
                        // The day subtotal is computed from this group's rows only.
                        val tot = rows.sumOf(::amtOf)
                        Text("${rows.size} • ₹${fmtNum(tot)}", fontWeight = FontWeight.ExtraBold, color = Slate600)
                    }
                }
                // LazyColumn needs unique keys, so ids must be unique across all fetched records.
                items(rows, key = { s(it, "id") }) { o ->
                    val c = s(o, "category"); val col = catColor(c)
                    Card(shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(0.dp), border = BorderStroke(1.dp, BrandL), modifier = Modifier.padding(start = 10.dp)) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(col.copy(.15f)), contentAlignment = Alignment.Center) {
                                Icon(catIcon(c), null, tint = col, modifier = Modifier.size(20.dp))
                            }
                            Spacer(Modifier.width(10.dp))
                            Column(Modifier.weight(1f)) {
                                // A blank title falls back to the category name.
                                Text(s(o, "title").ifBlank { c }, color = Slate900, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Text(c, color = Slate600, style = MaterialTheme.typography.labelSmall)
                                // The note is shown only when it is non-empty after trimming,
                                // clipped to two lines.
                                s(o, "note").trim().takeIf { it.isNotEmpty() }?.let {
                                    Text(it, color = Slate600, style = MaterialTheme.typography.labelSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                }
                            }
                            Text("₹" + fmtNum(amtOf(o)), color = amber700, fontWeight = FontWeight.ExtraBold)
                            Spacer(Modifier.width(6.dp))
                            // Both buttons only store the record. The dialogs at the bottom react
                            // to edit or del becoming non-null.
                            IconButton(onClick = { edit = o }, modifier = Modifier.size(42.dp)) { Icon(Icons.Rounded.Edit, "Edit", tint = Brand, modifier = Modifier.size(20.dp)) }
                            IconButton(onClick = { del = o }, modifier = Modifier.size(42.dp)) { Icon(Icons.Rounded.Delete, "Delete", tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(20.dp)) }
                        }
                    }
                }
            }
        }
    }

    // ── edit (full screen) ──
    edit?.let { o ->
        var t by remember(o) { mutableStateOf(s(o, "title")) }
        // remember(o) resets every field whenever a different record is opened. The amount is
        // formatted and then commas are removed so it can be edited as a number: if fmtNum gave
        // "1,250", the field starts at "1250". A missing amount starts empty.
        var a by remember(o) { mutableStateOf(s(o, "amount").toDoubleOrNull()?.let { fmtNum(it).replace(",", "") } ?: "") }
        // A blank category starts as "Other", which is in ExpCats.
        var c by remember(o) { mutableStateOf(s(o, "category").ifBlank { "Other" }) }
        // Trimmed to the yyyy-MM-dd part that the date field works with.
        var d by remember(o) { mutableStateOf(s(o, "exp_date").take(10)) }
        var nt by remember(o) { mutableStateOf(s(o, "note")) }
        var sv by remember(o) { mutableStateOf(false) }; var er by remember(o) { mutableStateOf<String?>(null) }
        // Validation matches addNow's title and amount checks but skips the plan limit and
        // afterSave.
        FullDialog("Edit Expense", { edit = null }, { BigButton("Save", sv) {
            val v = a.toDoubleOrNull() ?: 0.0
            if (t.isBlank()) { er = "Enter expense name"; return@BigButton }
            if (v <= 0.0) { er = "Enter amount"; return@BigButton }
            // The id is read as an Int for the update call, while the list keys read the same
            // field as a string through s.
            scope.launch { sv = true; val r = safe { updateExpense(o["id"].asInt, v, t, c, d, nt) }
                // Success closes the dialog and reloads. A failure keeps the dialog open and shows
                // r.message.
                sv = false; if (r.success) { edit = null; reload++ } else er = r.message } } }) {
            OutlinedTextField(t, { t = it }, label = { Text("Expense name") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = fieldColors())
            OutlinedTextField(a, { a = it }, label = { Text("Amount (₹)") }, singleLine = true, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), shape = RoundedCornerShape(18.dp), colors = fieldColors())
            Dropdown("Category", c, ExpCats, { c = it }, Modifier.fillMaxWidth())
            DateField("Date", d, { d = it }, Modifier.fillMaxWidth())
            OutlinedTextField(nt, { nt = it }, label = { Text("Note") }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = fieldColors())
            er?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }

    // ── delete ──
    del?.let { o ->
        AlertDialog(onDismissRequest = { del = null }, icon = {}, title = {},
            text = { Text("\"${s(o, "title")}\" (₹${fmtNum(amtOf(o))}) will be deleted.") },
            confirmButton = { TextButton(onClick = { scope.launch { safe { deleteExpense(o["id"].asInt) }; del = null; reload++ } }) { Text("Delete", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold) } },
            dismissButton = { TextButton(onClick = { del = null }) { Text("Cancel") } }, shape = RoundedCornerShape(28.dp))
    }
}
