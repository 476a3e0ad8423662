/*
 * Renders one list row as a card and turns its actions into writes on shared Compose state:
 * viewRow, editRow plus showForm, or delRow. Field edits instead launch a save in scope, then bump
 * reload.
 */
package com.pelvabex.app

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ItemContent(
    private val items: List<JsonObject>,
    private val mod: Mod,
    private val viewRow: MutableState<JsonObject?>,
    private val editRow: MutableState<JsonObject?>,
    private val showForm: MutableState<Boolean>,
    private val delRow: MutableState<JsonObject?>,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val reload: MutableIntState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        val row = items[i]
        // Only invoices rows are clickable, and they print via invoiceHtml titled with invoice_no;
        // other modules print rowHtml under mod.title.
        Box(enter(Modifier, i).then(if (mod.kind == "invoices") Modifier.clickable { viewRow.value = row } else Modifier)) { ModCard(mod, row, { editRow.value = row; showForm.value = true }, { delRow.value = row }, { if (mod.kind == "invoices") printPage(ctx, "Invoice " + row.s("invoice_no"), invoiceHtml(row)) else printHtml(ctx, mod.title, rowHtml(mod, row)) }) { k, v -> scope.launch { safe { Net.api.act(mod.kind, "save", mapOf("id" to row.s("id"), k to v)) }; reload.intValue++ } } }
    }
}
