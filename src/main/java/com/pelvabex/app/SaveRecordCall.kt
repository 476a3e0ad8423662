/*
 * Holds one save request, sending mod.kind, the action "save" and map m through the suspending
 * Net.api.act call.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

class SaveRecordCall(private val mod: Mod, private val m: Map<String, String>) {
    suspend fun run(): ApiRes<JsonObject> {
        return Net.api.act(mod.kind, "save", m)
    }
}
