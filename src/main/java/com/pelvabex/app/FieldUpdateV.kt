/*
 * Stores each incoming string in vals under f.key, overwriting any previous entry for that key.
 */
package com.pelvabex.app

import androidx.compose.runtime.snapshots.SnapshotStateMap

class FieldUpdateV(private val vals: SnapshotStateMap<String, String>, private val f: FormField) : (String) -> Unit {
    override fun invoke(v: String) {
        vals[f.key] = v
    }
}
