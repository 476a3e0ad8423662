/*
 * Gives ledger JSON entries a sort key: their "date" field value.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

internal object LedgerDateSortKey : (JsonObject) -> Comparable<*> {
    override fun invoke(entry: JsonObject) = entry.s("date")
}
