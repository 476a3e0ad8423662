/*
 * Shows an error box as a lazy-list item, passing it the result's message and a retry action that
 * bumps the reload counter.
 */
package com.pelvabex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

internal class ErrorItem(
    private val resState: MutableState<ApiRes<List<JsonObject>>>,
    private val reloadState: MutableIntState,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        val res = resState.value
        val s = res?.message
        // Remembered without keys, so it stays bound to the first reloadState.
        val reload = remember { ReloadAction(reloadState) }
        ErrorBox(s, reload)
    }
}
