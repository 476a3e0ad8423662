/*
 * Click handler that launches DeleteAndReload on the scope; every click starts a new coroutine, so
 * repeated clicks send repeated deletes.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun DeleteClick(scope: CoroutineScope, r: JsonObject, delRow: MutableState<JsonObject?>, reload: MutableIntState): () -> Unit = { scope.launch(block = DeleteAndReload(r, delRow, reload)) }
