/*
 * When done is true the status sent is Pending, otherwise Done. The reload increment comes after
 * safe, so it runs whenever safe returns normally.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

// Toggles the follow-up between Pending and Done, then triggers a reload.
internal class FollowUpSave(
    private val r: JsonObject,
    private val done: Boolean,
    private val reload: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        safe {
            Net.api.act("followups", "save", mapOf("id" to s(r, "id"), "status" to if (done) "Pending" else "Done"))
        }; reload.intValue++
    }
}
