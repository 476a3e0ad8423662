/*
 * Empties the shared selection list when invoked, for example as a click handler.
 */
package com.pelvabex.app

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ClearSelectionAction(
    private val selected: SnapshotStateList<String>,
) : () -> Unit {
    override fun invoke() {
        selected.clear()
    }
}
