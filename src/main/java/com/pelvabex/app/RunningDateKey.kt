/*
 * Uses an entry's "date" string as its sort key, so entries are ordered as strings.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

internal object RunningDateKey : (JsonObject) -> Comparable<*> {
    override fun invoke(it: JsonObject): Comparable<*> = it.s("date")
}
