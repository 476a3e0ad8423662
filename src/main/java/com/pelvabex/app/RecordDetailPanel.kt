/*
 * Renders a two-branch detail panel for one JSON record, choosing the branch from isWork. Work
 * records get three document rows with done toggles, an amount, an editable status dropdown and a
 * creation time. Other records get read-only rows for Aadhaar, type, amount, note and date. Every
 * edit goes through the local save helper, which saves it and reports back through onChanged.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Badge
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Event
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Notes
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material.icons.rounded.SwapVert
import androidx.compose.material.icons.rounded.Sync
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Details of one record: document refs, amount, status and creation time for work
 * records, otherwise Aadhaar, type, amount, note and date. `mod`/`id` scope the save calls.
 */
@Composable
fun RecordDetailPanel(
    isWork: Boolean,
    r: JsonObject,
    scope: CoroutineScope,
    onChanged: () -> Unit,
    mod: Mod,
    id: String
) {
    // Runs in the caller's scope from the toggle and dropdown click handlers: sends {id} + fields
    // as a save of mod.kind, then onChanged fires inside the launched coroutine rather than during
    // composition.
    fun save(fields: Map<String, String>) = scope.launch {
        safe { Net.api.act(mod.kind, "save", mapOf("id" to id) + fields) }
        onChanged()
    }
    Column {
        // Each branch places a divider between rows but none after its last row.
        if (isWork) {
            // ── Work: doc refs (with Done toggles) · Amount · Status · Created
            listOf("income" to "Income", "caste" to "Caste", "domicile" to "Domicile").forEach { (doc, label) ->
                val ref = r.s(doc + "_ref")
                // Only the exact string "1" counts as done, so a blank or any other value shows as
                // not done.
                val done = r.s(doc + "_done") == "1"
                // Icons are picked by doc key: "income" gets Description, "caste" gets Badge, and
                // anything else, here "domicile", falls through to Home.
                InfoRow(Icons.Rounded.Description.takeIf { doc == "income" }
                    ?: Icons.Rounded.Badge.takeIf { doc == "caste" }
                    ?: Icons.Rounded.Home,
                    label, content = {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Text(if (ref.isBlank()) "—" else ref, fontWeight = FontWeight.SemiBold, maxLines = 1)
                            // The toggle appears only when a reference exists, so a blank
                            // reference cannot be marked done.
                            if (ref.isNotBlank()) {
                                DoneToggle(done) {
                                    // Writes the inverse of the rendered state: done = true sends
                                    // "0" for, say, "caste_done", and false sends "1".
                                    save(mapOf(doc + "_done" to if (done) "0" else "1"))
                                }
                            }
                        }
                    })
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
            // A work amount of exactly 0.0 shows a dash instead of a formatted zero.
            InfoRow(Icons.Rounded.Payments, "Amount",
                if (amtOf(r) == 0.0) "—" else inr(f2(amtOf(r))))
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // A blank status is treated as "pending" before title-casing; a chosen option is
            // lowercased before saving, so "In Progress" is sent as "in progress".
            InfoRow(Icons.Rounded.Sync, "Status", content = {
                val st = r.s("status")
                PillDropdown(
                    selected = titleCase(st.ifBlank { "pending" }),
                    options = listOf("Pending", "In Progress", "Completed"),
                    onSelected = { save(mapOf("status" to it.lowercase())) },
                    modifier = Modifier.fillMaxWidth(),
                    background = indigo.copy(alpha = 0.08f),
                    contentColor = indigo,
                    borderColor = indigo.copy(alpha = 0.6f)
                )
            })
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // The raw "_dt" string is shown unformatted.
            InfoRow(Icons.Rounded.Event, "Created", r.s("_dt"))
        } else {
            // ── Other records: Aadhaar · Type · Amount · Note · Date
            InfoRow(Icons.Rounded.Badge, "Aadhaar",
                if (r.s("aadhaar4").isBlank()) "—"
                else "XXXX XXXX " + r.s("aadhaar4"))
            // The Aadhaar row above shows a dash when "aadhaar4" is blank, and otherwise appends
            // that stored value to a fixed "XXXX XXXX " mask.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            InfoRow(Icons.Rounded.SwapVert, "Type", r.s("type"))
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // Unlike the work branch, this row always formats the amount, so zero is displayed as
            // a value.
            InfoRow(Icons.Rounded.Payments, "Amount", inr(f2(amtOf(r))))
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            InfoRow(Icons.Rounded.Notes, "Note",
                r.s("note").ifBlank { "—" })
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // The raw "_date" string is shown unformatted, and there is no blank fallback.
            InfoRow(Icons.Rounded.Event, "Date", r.s("_date"))
        }
    }
}
