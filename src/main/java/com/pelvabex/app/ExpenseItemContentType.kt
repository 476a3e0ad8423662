/*
 * Adapts a content-type function and an item list into an index-based lookup, which may yield
 * null.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

private class ExpenseItemContentType(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
