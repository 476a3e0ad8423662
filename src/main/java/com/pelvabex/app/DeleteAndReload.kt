/*
 * Suspend block that runs the delete through safe, then clears delRow and increments reload.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal fun DeleteAndReload(r: JsonObject, delRow: MutableState<JsonObject?>, reload: MutableIntState): suspend CoroutineScope.() -> Unit = { safe(DeleteFollowUp(r)); delRow.value = null; reload.intValue++ }
