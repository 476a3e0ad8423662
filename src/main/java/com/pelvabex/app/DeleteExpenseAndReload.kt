/*
 * Deletes one expense by its id, then clears the held selection and bumps the reload counter.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal suspend fun deleteExpenseAndReload(
    r: JsonObject,
    del: MutableState<JsonObject?>,
    reload: MutableIntState,
) {
    // If the row has no id, the call fails inside safe and nothing is deleted.
    safe { deleteExpense(r["id"].asInt) }
    del.value = null
    // Bumping the counter makes the list load again
    reload.intValue = reload.intValue + 1
}
