/*
 * Marks this ledger entry as the one being edited, then sets the sheet kind from the entry's
 * "kind" field.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class EditEntryAction(
    private val entry: JsonObject,
    private val editEntry: MutableState<JsonObject?>,
    private val sheetKind: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        editEntry.value = entry
        sheetKind.value = entry.s("kind")
    }
}
