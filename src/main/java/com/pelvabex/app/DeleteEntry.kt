package com.pelvabex.app

import com.google.gson.JsonObject

// Asks the server to delete the given khata entry by its id.
suspend fun deleteEntry(entry: JsonObject) =
    Net.api.khataAct("delete_entry", mapOf("id" to s(entry, "id")))
