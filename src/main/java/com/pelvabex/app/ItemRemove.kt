/*
 * Removes the line item at the captured index from the shared snapshot list.
 */
package com.pelvabex.app

import androidx.compose.runtime.snapshots.SnapshotStateList

class ItemRemove(
    private val items: SnapshotStateList<LineItem>,
    private val i: Int
): () -> Unit {
    override fun invoke() {
        items.removeAt(i)
    }
}
