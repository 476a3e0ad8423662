/*
 * The two record list screens and what they share. GenericList (invoices, orders, blog, pages)
 * shows a filter panel, a count line and one ModCard per row with edit, delete, print and, where
 * the module allows it, a quick status change. ModernList (works, transactions) shows selectable
 * ModernRows with a bulk-delete bar and a detail panel. Both fetch through Net.api.list keyed on
 * the search text, status, dates and a reload counter, and both add and edit records through
 * RecordForm (invoices through InvoiceForm).
 */
package com.pelvabex.app

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Print
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/**
 * Entrance animation for the row at index i: it fades in and rises 40 px, staggered by
 * enterAfterDelay. The layer block reads the animated values, so only the layer redraws.
 */
@Composable
fun enter(m: Modifier, i: Int): Modifier {
    val shown = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { enterAfterDelay(i, shown) }
    val alpha = animateFloatAsState(if (shown.value) 1f else 0f, label = "enterAlpha")
    val y = animateFloatAsState(if (shown.value) 0f else 40f, label = "enterY")
    return m.graphicsLayer(EnterGraphicsLayer(alpha, y))
}

/** The row's subtitle: the non-blank values of mod.subKeys, joined with dots. */
private fun subOf(mod: Mod, r: JsonObject) = mod.subKeys.map { s(r, it) }.filter { it.isNotBlank() }.joinToString(" · ")

/** The row's amount under mod.amountKey as rupees; text that does not parse shows ₹0.00. */
private fun moneyOf(r: JsonObject, k: String) = inr(f2(s(r, k).toDoubleOrNull() ?: 0.0))

/** A small rounded label, such as a row's status. */
@Composable
private fun Tag(text: String, c: Color) {
    Text(
        text, color = c, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(c.copy(alpha = 0.12f)).padding(horizontal = 10.dp, vertical = 4.dp)
    )
}

/** A document's done switch in the work detail: a green "Done" pill, or an outlined "Mark done". */
@Composable
fun DoneToggle(done: Boolean, onClick: () -> Unit) {
    val c = if (done) emerald else MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        Modifier.clip(CircleShape).background(if (done) emerald.copy(alpha = 0.14f) else Color.Transparent)
            .border(1.dp, c.copy(alpha = 0.6f), CircleShape).clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(if (done) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked, null, tint = c, modifier = Modifier.size(16.dp))
        Text(if (done) " Done" else " Mark done", color = c, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
    }
}

/**
 * One GenericList row: title, subtitle and amount from the Mod's keys, the status, and edit,
 * delete and print buttons. With quickStatus the status is a dropdown of mod.filters, and a pick
 * goes to onField(statusKey, value).
 */
@Composable
fun ModCard(
    mod: Mod,
    row: JsonObject,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onPrint: () -> Unit,
    onField: (k: String, v: String) -> Unit
) {
    Panel(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text(s(row, mod.titleKey).ifBlank { "—" }, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    val sub = subOf(mod, row)
                    if (sub.isNotBlank()) Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2)
                }
                mod.amountKey?.let { Text(moneyOf(row, it), fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                val key = mod.statusKey
                Box(Modifier.weight(1f)) {
                    if (key != null) {
                        val st = s(row, key)
                        if (mod.quickStatus) PillDropdown(
                            selected = st.ifBlank { mod.filterLabel },
                            options = mod.filters,
                            onSelected = { onField(key, it) },
                            modifier = Modifier,
                            background = indigo.copy(alpha = 0.08f),
                            contentColor = indigo,
                            borderColor = indigo.copy(alpha = 0.6f)
                        ) else if (st.isNotBlank()) Tag(st, indigo)
                    }
                }
                IconButton(onPrint) { Icon(Icons.Rounded.Print, "Print") }
                IconButton(onEdit) { Icon(Icons.Rounded.Edit, "Edit") }
                IconButton(onDelete) { Icon(Icons.Rounded.Delete, "Delete", tint = MaterialTheme.colorScheme.error) }
            }
        }
    }
}

/**
 * One ModernList row. The round badge toggles the selection (a tick while selected); the rest of
 * the row opens the detail panel.
 */
@Composable
fun ModernRow(mod: Mod, r: JsonObject, isSelected: Boolean, onToggle: () -> Unit, onDetail: () -> Unit) {
    val shape = RoundedCornerShape(20.dp)
    Row(
        Modifier.fillMaxWidth().clip(shape)
            .background(if (isSelected) indigo.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surface)
            .border(1.dp, if (isSelected) indigo.copy(alpha = 0.6f) else MaterialTheme.colorScheme.outlineVariant, shape)
            .clickable(onClick = onDetail).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(42.dp).clip(CircleShape).background(if (isSelected) indigo else indigo.copy(alpha = 0.12f))
                .clickable(onClick = onToggle),
            contentAlignment = Alignment.Center
        ) {
            if (isSelected) Icon(Icons.Rounded.Check, "Selected", tint = Color.White)
            else Icon(mod.icon, "Select", tint = indigo)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(s(r, mod.titleKey).ifBlank { "—" }, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            val sub = subOf(mod, r)
            if (sub.isNotBlank()) Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            mod.amountKey?.let { Text(moneyOf(r, it), fontWeight = FontWeight.ExtraBold) }
            mod.statusKey?.let { s(r, it) }?.takeIf { it.isNotBlank() }?.let { Tag(titleCase(it), indigo) }
        }
    }
}

/**
 * The selection bar's Delete: names the selected records in a toast and points at Confirm, which
 * opens the delete dialog.
 */
internal class DeleteSelectedAction(
    private val ctx: Context,
    private val mod: Mod,
    private val rows: List<JsonObject>,
    private val selected: SnapshotStateList<String>
) : () -> Unit {
    override fun invoke() {
        val names = rows.filter { selected.contains(s(it, "id")) }.joinToString(", ") { s(it, mod.titleKey) }
        Toast.makeText(ctx, "Delete $names? Tap Confirm to delete.", Toast.LENGTH_SHORT).show()
    }
}

/** The selection bar's Confirm: puts the selected ids into delIds, which opens the delete dialog. */
internal class ConfirmDeleteAction(
    private val selected: SnapshotStateList<String>,
    private val delIds: MutableState<List<String>?>
) : () -> Unit {
    override fun invoke() {
        delIds.value = selected.toList()
    }
}

/** Printable body for one record: its title, then one line per form field. */
fun rowHtml(mod: Mod, r: JsonObject): String =
    "<h2>${esc(s(r, mod.titleKey))}</h2><table>" + mod.fields.joinToString("") {
        // A Check field prints Yes or No rather than its stored "1" or "0".
        val v = if (it.type == FieldType.Check) (if (s(r, it.key) == "1") "Yes" else "No") else s(r, it.key)
        "<tr><th>${esc(it.label)}</th><td>${esc(v)}</td></tr>"
    } + "</table>"

/**
 * Adds (row == null) or edits a record of mod: one FieldInput per mod.fields entry, seeded from
 * the row. A blank Choice starts at its first option. Save refuses while a required field is
 * blank, then sends the values (with the row's id when editing) through SaveRecordCall.
 */
@Composable
fun RecordForm(mod: Mod, row: JsonObject?, onClose: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    val vals = remember {
        mutableStateMapOf<String, String>().apply {
            for (f in mod.fields) {
                val v = row?.let { s(it, f.key) } ?: ""
                put(f.key, if (v.isBlank() && f.type == FieldType.Choice) f.options.first() else v)
            }
        }
    }
    var loading by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    val one = mod.title.removeSuffix("s")
    FullDialog(if (row == null) "New $one" else "Edit $one", onClose, {
        BigButton("Save", loading) {
            // A value made only of spaces counts as missing; the first missing field is named.
            val missing = mod.fields.firstOrNull { it.required && vals[it.key].isNullOrBlank() }
            if (missing != null) {
                err = "${missing.label} is required"; return@BigButton
            }
            scope.launch {
                loading = true; err = null
                val m = if (row == null) vals.toMap() else vals + ("id" to s(row, "id"))
                val r = safe { SaveRecordCall(mod, m).run() }
                loading = false
                // As for invoices: a success closes through onSaved; a failure shows its message
                // unless afterSave handled it (a plan limit), which closes the form.
                val closeAfterSave = afterSave(mod.kind, row == null, r)
                when {
                    r.success -> onSaved()
                    !closeAfterSave -> err = r.message ?: "Couldn't save"
                    else -> onClose()
                }
            }
        }
    }) {
        for (f in mod.fields) {
            val onChange = when (f.key) {
                "amount" -> AmountUpdate(vals)
                "status" -> StatusUpdate(vals)
                else -> FieldUpdate(vals, f)
            }
            FieldInput(f, vals[f.key] ?: "", onChange)
        }
        err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * Invoices, orders, blog posts and pages: filters, a count, one ModCard per row, an Add button
 * gated by the plan, a delete confirmation and the add/edit form. Invoice rows open a viewer.
 */
@Composable
fun GenericList(mod: Mod) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val q = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("") }
    val from = remember { mutableStateOf("") }
    val to = remember { mutableStateOf("") }
    val reload = remember { mutableIntStateOf(0) }
    // null while the first fetch runs; a result with null data is a failed fetch.
    val res = remember { mutableStateOf<ApiRes<List<JsonObject>>?>(null) }
    val viewRow = remember { mutableStateOf<JsonObject?>(null) }
    val editRow = remember { mutableStateOf<JsonObject?>(null) }
    val delRow = remember { mutableStateOf<JsonObject?>(null) }
    val showForm = remember { mutableStateOf(false) }
    // A later key change cancels a fetch still running, so an older answer never lands last.
    LaunchedEffect(q.value, status.value, from.value, to.value, reload.intValue) {
        res.value = safe { Net.api.list(mod.kind, q.value, status.value, from.value, to.value) }
    }
    val rows = res.value?.data ?: emptyList()
    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 110.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item { GenericListItem(mod, q, status, from, to) }
            item { CountItemLambda(mod, rows) }
            val r = res.value
            when {
                r == null -> item { ListSkeleton(5) }
                r.data == null -> item { ErrorItemLambda(res, reload) }
                rows.isEmpty() -> item { EmptyItemLambda(mod) }
                else -> items(rows.size, key = { s(rows[it], "id") }) { i ->
                    ItemContent(rows, mod, viewRow, editRow, showForm, delRow, ctx, scope, reload)(this, i)
                }
            }
        }
        GradientFab("Add", Icons.Rounded.Add, Modifier.align(Alignment.BottomEnd).padding(20.dp)) {
            // Only adding is gated by the plan; editing is not.
            if (PlanState.canAdd(mod.kind)) { editRow.value = null; showForm.value = true } else Paywall.limit(mod.kind)
        }
    }
    delRow.value?.let { row ->
        AlertDialog(
            onDismissRequest = ClearDeleteRowAction(delRow),
            confirmButton = {
                TextButton({ DeleteRowJob(mod, row, delRow, reload)(scope) }) {
                    Text("Delete", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = { TextButton(ClearDeleteRowAction(delRow)) { Text("Cancel") } },
            title = { Text("Delete this record?") },
            text = { Text("\"${s(row, mod.titleKey)}\" will be deleted.") },
            shape = RoundedCornerShape(28.dp)
        )
    }
    viewRow.value?.let { InvoiceViewer(it) { viewRow.value = null } }
    if (showForm.value) {
        // Closing and saving both close the form; only a save reloads the list.
        val close: () -> Unit = { showForm.value = false; editRow.value = null }
        val saved: () -> Unit = { close(); reload.intValue++ }
        if (mod.kind == "invoices") InvoiceForm(editRow.value, close, saved) else RecordForm(mod, editRow.value, close, saved)
    }
}

/**
 * Works and transactions: a header with the Add button, filters, selectable ModernRows with the
 * selection bar and bulk delete, the detail panel of a tapped row and the add/edit form.
 */
@Composable
fun ModernList(mod: Mod) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val q = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("") }
    val from = remember { mutableStateOf("") }
    val to = remember { mutableStateOf("") }
    val reload = remember { mutableIntStateOf(0) }
    val res = remember { mutableStateOf<ApiRes<List<JsonObject>>?>(null) }
    val selected = remember { mutableStateListOf<String>() }
    val detailId = remember { mutableStateOf<String?>(null) }
    val delIds = remember { mutableStateOf<List<String>?>(null) }
    var showForm by remember { mutableStateOf(false) }
    var editRow by remember { mutableStateOf<JsonObject?>(null) }
    LaunchedEffect(q.value, status.value, from.value, to.value, reload.intValue) {
        res.value = safe { Net.api.list(mod.kind, q.value, status.value, from.value, to.value) }
    }
    val rows = res.value?.data ?: emptyList()
    // Title, subtitle and the Add button's label, which the empty state quotes.
    val texts = listOf(mod.title, "${rows.size} records · tap one for details", "New " + mod.title.removeSuffix("s"))
    LazyColumn(
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 110.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(texts[0], style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                    Text(texts[1], style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Button({ if (PlanState.canAdd(mod.kind)) { editRow = null; showForm = true } else Paywall.limit(mod.kind) }, shape = RoundedCornerShape(16.dp)) {
                    Icon(Icons.Rounded.Add, null, Modifier.size(18.dp)); Text(" " + texts[2])
                }
            }
        }
        item { GenericListItem(mod, q, status, from, to) }
        if (selected.isNotEmpty()) item { SelectionBar(selected, ctx, mod, rows, delIds) }
        val r = res.value
        when {
            r == null -> item { ListSkeleton(5) }
            r.data == null -> item { ErrorItem(res, reload) }
            rows.isEmpty() -> item { EmptyListItem(mod, texts) }
            else -> itemsIndexed(rows, key = ModernListKeySelector) { i, _ -> ModernListItem(rows, mod, selected, detailId, i) }
        }
    }
    delIds.value?.let { ids ->
        AlertDialog(
            onDismissRequest = ModernListClearDelIdsAction(delIds),
            confirmButton = {
                TextButton(ModernListLaunchAction(scope, ids, selected, mod, delIds, detailId, reload)) {
                    Text("Delete", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = { TextButton(ModernListClearDelIdsAction(delIds)) { Text("Cancel") } },
            title = { Text(if (ids.size == 1) "Delete this record?" else "Delete ${ids.size} records?") },
            text = { Text("This cannot be undone.") },
            shape = RoundedCornerShape(28.dp)
        )
    }
    // The panel shows the row as last fetched, so a save that reloads the list re-reads it.
    detailId.value?.let { id ->
        rows.firstOrNull { s(it, "id") == id }?.let { r ->
            FullDialog(s(r, mod.titleKey).ifBlank { mod.title }, { detailId.value = null }, {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton({ detailId.value = null; editRow = r; showForm = true }, Modifier.weight(1f)) { Text("Edit") }
                    Button({ delIds.value = listOf(id) }, Modifier.weight(1f)) { Text("Delete") }
                }
            }) {
                val sub = subOf(mod, r)
                if (sub.isNotBlank()) Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant)
                RecordDetailPanel(mod.kind == "works", r, scope, ReloadLambda(reload), mod, id)
            }
        }
    }
    if (showForm) RecordForm(mod, editRow, { showForm = false; editRow = null }) { showForm = false; editRow = null; reload.intValue++ }
}
