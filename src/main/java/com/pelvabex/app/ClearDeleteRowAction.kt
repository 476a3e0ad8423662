/*
 * Setting delRow to null is its only effect: no request is sent and reload is not bumped.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

/** Cancel handler: closes the delete confirm dialog. */
internal class ClearDeleteRowAction(private val delRow: MutableState<JsonObject?>) : () -> Unit {
  override fun invoke() {
    delRow.value = null
  }
}
