/*
 * Shows an ErrorBox as a lazy-list item, using the message of the current result, or null when
 * there is no result yet.
 */
package com.pelvabex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

@Composable
internal fun ErrorItemLambda(
    res: MutableState<ApiRes<List<JsonObject>>?>,
    reload: MutableIntState
) {
    // The ReloadAction is remembered, so its instance stays the same across recompositions.
    ErrorBox(res.value?.message, remember { ReloadAction(reload) })
}
