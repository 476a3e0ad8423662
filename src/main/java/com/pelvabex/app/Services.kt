/*
 * Compose UI for the shop's service rate list: a searchable screen, an add/edit/remove dialog, and
 * a picker dialog that returns one chosen service. ServicesScreen keeps the fetched result, the
 * search text and a reload counter, and refetches whenever the search text or the counter changes.
 * ServiceDialog sends create, update or delete requests and reports success through onSaved, which
 * the screen turns into a reload by bumping the counter. ServicePicker fetches the full rate list
 * once and hands the tapped row to its caller. All three read each row's rate through rateOf.
 */
package com.pelvabex.app

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.RemoveCircle
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Chip labels for the category field; the chosen label string is stored as the category. A saved
 * category that is not in this list selects no chip, and tapping a selected chip leaves it
 * selected, so the dialog offers no way to clear a category once one is picked.
 */
private val ServiceCategories = listOf("Aadhaar", "PAN", "Certificates", "Printing", "Banking", "Other")

/**
 * A missing or non-numeric rate becomes 0.0, so a stored rate of "abc" is listed and shared as ₹0
 * rather than failing.
 */
internal fun rateOf(r: JsonObject): Double = r.s("rate").toDoubleOrNull() ?: 0.0

/** Shareable text listing each service with its rate. */
private fun rateCardText(rows: List<JsonObject>): String {
    // Settings are read each time the text is built, so a share always uses the current shop name,
    // phone and address.
    val s = AppState.settings
    val shop = s.s("shop_name").ifBlank { "My Shop" }
    val sb = StringBuilder("*$shop - Service Rates*\n\n")
    // Numbering starts at 1; two rows give lines "1. …" and "2. …". The screen passes its
    // currently visible rows, so a share made while a search is active lists only the matching
    // services.
    rows.forEachIndexed { i, r ->
        sb.append("${i + 1}. ${r.s("name")} - ₹${fmtNum(rateOf(r))}\n")
    }
    // Phone and address lines are added only when non-blank, so an empty setting leaves no
    // dangling "Call:" label.
    if (s.s("phone").isNotBlank()) sb.append("\nCall: ${s.s("phone")}")
    if (s.s("address").isNotBlank()) sb.append("\n${s.s("address")}")
    return sb.toString()
}

/**
 * A null row opens the dialog in add mode; a non-null row opens edit mode and also enables
 * removal. The fields start from the row's values once, because remember has no keys; the screen
 * removes the dialog on close, so each opening starts fresh.
 */
@Composable
private fun ServiceDialog(row: JsonObject?, onClose: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf(row?.s("name") ?: "") }
    // The stored rate is parsed and formatted with fmtNum, then any commas are stripped so the
    // decimal field holds a plain number. A non-numeric stored rate leaves the field empty.
    var rate by remember { mutableStateOf(row?.s("rate")?.toDoubleOrNull()?.let { n -> fmtNum(n).replace(",", "") } ?: "") }
    var category by remember { mutableStateOf(row?.s("category") ?: "") }
    var details by remember { mutableStateOf(row?.s("details") ?: "") }
    var loading by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    val confirmDel = remember { mutableStateOf(false) }

    PageDialog(
        title = if (row == null) "Add Service" else "Edit Service",
        subtitle = "Set your price once, use it everywhere",
        onClose = onClose,
        headerAction = {
            if (row != null) {
                IconButton(onClick = { confirmDel.value = true }) {
                    Icon(Icons.Rounded.RemoveCircle, "Remove", tint = MaterialTheme.colorScheme.error)
                }
            }
        },
        footer = {
            BigButton("Save", loading) {
                // Only name and rate are required; category and details may be empty. The rate
                // text is sent as typed, after trimming.
                if (name.isBlank() || rate.isBlank()) { err = "Enter a name and rate."; return@BigButton }
                // loading is reset only on failure, because on success the dialog closes.
                loading = true; err = null
                scope.launch {
                    val result = safe {
                        // Name, rate and details are trimmed; category is sent unchanged and
                        // may be an empty string.
                        val body = mapOf("name" to name.trim(), "rate" to rate.trim(), "category" to category, "details" to details.trim())
                        // No row means a new service is created; otherwise the existing row is
                        // updated, found by its id.
                        if (row == null) {
                            Net.api.act("services", "save", body)
                        } else {
                            Net.api.act("services", "save", body + ("id" to row.s("id")))
                        }
                    }
                    // Success calls onSaved before onClose, so the caller can refetch; failure
                    // shows the returned message and allows another attempt.
                    if (result.success) { onSaved(); onClose() } else { err = result.message; loading = false }
                }
            }
        }
    ) {
        LabeledField("Service name", name, { name = it }, "e.g. Aadhaar address update", Icons.Rounded.Edit, required = true)
        LabeledField("Rate", rate, { rate = it }, "Enter price", leadingText = "₹", keyboardType = KeyboardType.Decimal, required = true)
        Text("Category", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(ServiceCategories) { c -> FilterChip(category == c, { category = c }, c) }
        }
        LabeledField("Required documents (optional)", details, { details = it }, "e.g. Aadhaar card, mobile number, photo", Icons.Rounded.Description, minLines = 3)
        err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
    // The confirmation can only appear for an existing row, since the remove button is shown only
    // in edit mode.
    if (confirmDel.value && row != null) {
        AlertDialog(
            onDismissRequest = serviceDialogDismissConfirm(confirmDel),
            confirmButton = {
                // The delete closes the confirmation, refreshes the plan usage and runs onSaved;
                // in ServicesScreen that also closes the form and reloads. A failed delete only
                // closes the confirmation and shows its message in the form.
                TextButton(onClick = serviceDialogDeleteAction(scope, onSaved, row, confirmDel) { err = it }) {
                    Text("Remove", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = serviceDialogDismissConfirm(confirmDel)) { Text("Cancel") } },
            icon = { Icon(Icons.Rounded.RemoveCircle, null, tint = MaterialTheme.colorScheme.error) },
            title = { Text("Remove service?") },
            text = { Text("\"${row.s("name")}\" will be removed from your rate list.") },
            shape = RoundedCornerShape(28.dp)
        )
    }
}

@Composable
fun ServicesScreen() {
    val context = LocalContext.current
    // null means the first fetch is still pending; a result with null data means the fetch failed.
    var res by remember { mutableStateOf<ApiRes<List<JsonObject>>?>(null) }
    // Incrementing this counter re-keys the LaunchedEffect below and forces a refetch with the
    // same query.
    var reload by remember { mutableIntStateOf(0) }
    var q by remember { mutableStateOf("") }
    var showForm by remember { mutableStateOf(false) }
    var editRow by remember { mutableStateOf<JsonObject?>(null) }

    // Changing q cancels a pending effect and starts a new one, so the 200 ms delay debounces
    // typing. Typing "pan" quickly sends one search, not three. During the delay the previous
    // result stays on screen; only the very first load shows the skeleton.
    LaunchedEffect(q, reload) { delay(200); res = safe { Net.api.list("services", q, "", "", "") } }
    // rows is empty both while loading and after a failure; the branches below use res to tell
    // those cases apart.
    val rows = res?.data ?: emptyList()

    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 110.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                // The count is for the current search result, not the whole rate list.
                Header("Services", "${rows.size} services - tap to view or edit") {
                    CircleIconButton(Icons.Rounded.Share, {
                        val send = Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, rateCardText(rows))
                        // The chooser lets the user pick any app that accepts plain text.
                        context.startActivity(Intent.createChooser(send, "Share rate card"))
                    }, "Share rate card")
                }
            }
            item {
                Search(q, { q = it }, "Search services")
            }
            // res is copied to a local value so the branches below can smart-cast it.
            val r = res
            when {
                r == null -> item { ListSkeleton(5) }
                // Retry bumps reload and repeats the same query.
                r.data == null -> item { ErrorBox(r.message) { reload++ } }
                // This also appears when a search matches nothing, even if services exist.
                rows.isEmpty() -> item { EmptyState(Icons.Rounded.MenuBook, "No services yet", "Add your first service to build a rate list you can share.") }
                else -> items(rows, key = { it["id"].toString() }) { row ->
                    AppCard {
                        // editRow is set before showForm, so the dialog opens already filled with
                        // this row.
                        Row(Modifier.clickable { editRow = row; showForm = true }, verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier.size(42.dp).clip(RoundedCornerShape(14.dp))
                                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
                                contentAlignment = Alignment.Center
                            ) { Icon(Icons.Rounded.MenuBook, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp)) }
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(row.s("name"), fontWeight = FontWeight.Bold)
                                Text(
                                    buildString {
                                        val cat = row.s("category")
                                        if (cat.isNotBlank()) append("$cat - ")
                                        append("₹${fmtNum(rateOf(row))}")
                                    },
                                    style = MaterialTheme.typography.bodySmall,
                                    color = Slate600
                                )
                            }
                            Icon(Icons.Rounded.Description, null, tint = Slate400, modifier = Modifier.size(20.dp))
                        }
                    }
                }
            }
        }
        GradientFab("Add Service", Icons.Rounded.Add, Modifier.align(Alignment.BottomEnd).padding(20.dp)) {
            // Only adding is gated by the plan limit; editing existing rows is not. Clearing
            // editRow makes the dialog open in add mode.
            if (PlanState.canAdd("services")) { editRow = null; showForm = true } else Paywall.limit("services")
        }
    }
    // Both callbacks close the form and clear editRow; only the save callback bumps reload to
    // refetch the list.
    if (showForm) ServiceDialog(editRow, { showForm = false; editRow = null }) { showForm = false; editRow = null; reload++ }
}

/** Dialog for picking a service from the rate list. */
@Composable
fun ServicePicker(onPick: (JsonObject) -> Unit, onClose: () -> Unit) {
    var res by remember { mutableStateOf<ApiRes<List<JsonObject>>?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    // Fetches once per picker opening, with no search; a failed fetch shows its message and a
    // retry, which bumps reload and fetches again.
    LaunchedEffect(reload) { res = safe { loadServicePicker() } }
    val rows = res?.data ?: emptyList()
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onClose) { Text("Close") } },
        title = { Text("Pick a service") },
        text = {
            Column(Modifier.heightIn(max = 380.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Four states: no result yet, a failed fetch, no rows, or the selectable list.
                if (res == null) Text("Loading...")
                else if (res?.data == null) ErrorBox(res?.message) { reload++ }
                else if (rows.isEmpty()) Text("Your rate list is empty. Add services from the Service Rates screen.")
                else LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keys come from each row's id, so ids must be unique within the list because
                    // LazyColumn rejects duplicate keys. Tapping a row passes it to onPick first
                    // and then closes the picker.
                    servicePickerRows(rows, onPick, onClose)
                }
            }
        },
        shape = RoundedCornerShape(28.dp)
    )
}
