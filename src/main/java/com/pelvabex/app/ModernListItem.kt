/*
 * Renders one lazy-list row by index. The row's id decides whether it
 * shows as selected, and ModernRow gets toggle and detail actions bound to that id.
 */
package com.pelvabex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.gson.JsonObject

@Composable
fun ModernListItem(
    items: List<JsonObject>,
    mod: Mod,
    selected: SnapshotStateList<String>,
    detailIdState: MutableState<String?>,
    i: Int
) {
    val r = items[i]
    val s = s(r, "id")
    val contains = selected.contains(s)
    // Keyed on the id, so a different item at this index gets fresh actions.
    val onToggle = remember(s) { ToggleSelectionAction(selected, s) }
    val onDetail = remember(s) { SelectDetailAction(s, detailIdState) }
    ModernRow(mod, r, contains, onToggle, onDetail)
}
