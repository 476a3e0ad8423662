/*
 * Adapts a key function and an item list into an index-based key lookup for lazy lists.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

private class ExpenseItemKey(
    private val key: (JsonObject) -> Any,
    private val items: List<JsonObject>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
