/*
 * Gives ledger entries a Comparable sort key, so callers can order them by numeric id.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

// Sort key for ledger entries: the numeric id, 0 when it is missing or not a number.
internal object CustomerLedgerRunningIdKey : (JsonObject) -> Comparable<*> {
    override fun invoke(it: JsonObject): Comparable<*> {

        return it.s("id").toLongOrNull() ?: 0L
    }
}
