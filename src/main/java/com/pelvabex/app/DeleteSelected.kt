/*
 * Deletes every listed id one after another, then clears the pending-delete ids, the detail id and
 * the selection.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

suspend fun deleteSelected(
    ids: List<String>, selected: SnapshotStateList<String>, mod: Mod,
    delIds: MutableState<List<String>?>, detailId: MutableState<String?>, reload: MutableIntState
) {
    for (id in ids) safe { deleteItem(mod, id) }
    // The reset runs only after the loop, once every delete call has returned, and then reload is
    // incremented.
    delIds.value = null; detailId.value = null; selected.clear(); reload.intValue++
}
