/*
 * Click handler that stores the row in editRow, then shows the form.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private fun OpenEditFormClick(r: JsonObject, editRow: MutableState<JsonObject?>, showForm: MutableState<Boolean>) = { editRow.value = r; showForm.value = true }
