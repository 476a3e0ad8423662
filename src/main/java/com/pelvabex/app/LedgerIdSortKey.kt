/*
 * Gives ledger JSON entries a Long sort key from "id", so "9" sorts before "10", unlike text.
 */
package com.pelvabex.app

import com.google.gson.JsonObject
import kotlin.text.toLongOrNull

internal object LedgerIdSortKey : (JsonObject) -> Comparable<*> {
    // Entries with a missing or non-numeric id sort as 0
    override fun invoke(entry: JsonObject) = entry.s("id").toLongOrNull() ?: 0L
}
