/*
 * Shows an error box as a lazy-list item, passing it the result's message and a retry action that
 * bumps the reload counter.
 */
package com.pelvabex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

@Composable
internal fun ErrorItem(
    resState: MutableState<ApiRes<List<JsonObject>>?>,
    reloadState: MutableIntState,
) {
    // Remembered without keys, so it stays bound to the first reloadState.
    val reload = remember { ReloadAction(reloadState) }
    ErrorBox(resState.value?.message, reload)
}
