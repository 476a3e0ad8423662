/*
 * Keys each row by s(r, "id") and ignores the index.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

internal object ModernListKeySelector : (Int, JsonObject) -> Any {
    override fun invoke(i: Int, r: JsonObject): Any {
        return s(r, "id")
    }
}
