/*
 * Callback that stores each new string in the shared snapshot map under f.key, replacing the
 * earlier value so Compose readers see it.
 */
package com.pelvabex.app

import androidx.compose.runtime.snapshots.SnapshotStateMap

class FieldUpdate(private val vals: SnapshotStateMap<String, String>, private val f: FormField) : (String) -> Unit {
    override fun invoke(it: String) {
        vals[f.key] = it
    }
}
