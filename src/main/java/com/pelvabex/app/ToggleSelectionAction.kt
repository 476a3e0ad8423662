/*
 * Flips one id's membership in the shared selection: it removes the id if present and adds it
 * otherwise, so repeated calls alternate.
 */
package com.pelvabex.app

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ToggleSelectionAction(
    private val selected: SnapshotStateList<String>,
    private val id: String,
) : () -> Unit {
    override fun invoke() {
        if (selected.contains(id)) {
            selected.remove(id)
        } else {
            selected.add(id)
        }
    }
}
