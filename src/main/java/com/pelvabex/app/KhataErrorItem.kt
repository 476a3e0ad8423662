/*
 * Adds one lazy-list item that passes the held response's message to ErrorBox, or null when no
 * response is held.
 */
package com.pelvabex.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class KhataErrorItem(private val res: MutableState<ApiRes<JsonObject>?>, private val reload: MutableIntState) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item {
                ErrorBox(res.value?.message) {
                    // Retry only increments reload, so anything reading reload sees a new value.
                    reload.intValue++
                }
            }
    }
}
