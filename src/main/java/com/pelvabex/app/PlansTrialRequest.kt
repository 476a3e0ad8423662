/*
 * Sends the trial call to Net.api with the fixed argument "1" and returns its response.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

/** Trial activation request. */
class PlansTrialRequest {
    suspend fun send(): ApiRes<JsonObject> {
        return Net.api.trial("1")
    }
}
