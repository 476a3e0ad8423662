/*
 * Opens the entry sheet in gave mode for a new entry; clearing editEntry marks it as new rather
 * than an edit of an earlier entry.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

class CustomerLedgerNewGave(
    private val sheetKind: MutableState<String>,
    private val editEntry: MutableState<JsonObject?>
) : () -> Unit {
    override fun invoke() {
        sheetKind.value = "gave"
        editEntry.value = null
    }
}
