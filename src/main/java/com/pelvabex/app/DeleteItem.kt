package com.pelvabex.app

import com.google.gson.JsonObject

/** Delete a single item by id. */
suspend fun deleteItem(mod: Mod, id: String): ApiRes<JsonObject> =
    Net.api.act(mod.kind, "delete", mapOf("id" to id))
