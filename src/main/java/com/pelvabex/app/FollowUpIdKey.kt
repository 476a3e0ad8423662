/*
 * Keys must be unique within a list, so ids should be distinct.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

// Row key: the follow-up's id.
internal object FollowUpIdKey : Function1<JsonObject, Any> {
    override fun invoke(r: JsonObject) = s(r, "id")
}
