/*
 * Suspend block that calls the followups delete action with the row's id.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

internal fun DeleteFollowUp(r: JsonObject) = suspend { Net.api.act("followups", "delete", mapOf("id" to s(r, "id"))) }
