/*
 * Replaces the item at index i with a copy of li whose secondValue is the new text.
 */
package com.pelvabex.app

import androidx.compose.runtime.snapshots.SnapshotStateList

class ItemSecondFieldChanged(
    private val items: SnapshotStateList<LineItem>,
    private val i: Int,
    private val li: LineItem
): (String) -> Unit {
    override fun invoke(it: String) {
        items[i] = li.copy(secondValue = it)
    }
}
