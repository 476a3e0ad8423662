/*
 * Replaces the item at index i with a copy of li holding the new description, and the snapshot
 * list records the change.
 */
package com.pelvabex.app

import androidx.compose.runtime.snapshots.SnapshotStateList

class ItemDescChanged(
    private val items: SnapshotStateList<LineItem>,
    private val i: Int,
    private val li: LineItem
): (String) -> Unit {
    override fun invoke(it: String) {
        items[i] = li.copy(desc = it)
    }
}
