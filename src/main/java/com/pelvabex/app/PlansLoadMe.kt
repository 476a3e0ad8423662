/*
 * Sends the trial request while busy is true, applies any "me" object in the response to
 * PlanState, stores the message and then refreshes PlanState.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

/** Start the trial, apply the returned /me data and refresh plan state. */
class PlansLoadMe(
    private val busy: MutableState<Boolean>,
    private val msg: MutableState<String?>
) {
    suspend fun run() {
        busy.value = true
        val res = safe { PlansTrialRequest().send() }
        // Busy is cleared before the response is handled, so it covers only the request itself.
        busy.value = false
        (res.data?.get("me") as? JsonObject)?.let(PlanState::applyMe)
        // A null message is stored as well, which clears any earlier message.
        msg.value = res.message
        PlanState.refresh()
    }
}
