/*
 * Builds a click handler that launches toggleDone for the row on the given scope, passing the
 * reload counter along.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun ToggleDoneClick(scope: CoroutineScope, r: JsonObject, done: Boolean, reload: MutableIntState): () -> Unit = { scope.launch { toggleDone(r, done, reload) } }
