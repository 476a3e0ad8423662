/*
 * Callback that writes each incoming string into the shared map under the fixed key "status".
 */
package com.pelvabex.app

import androidx.compose.runtime.snapshots.SnapshotStateMap

class StatusUpdate(private val vals: SnapshotStateMap<String, String>) : (String) -> Unit {
    override fun invoke(it: String) {
        vals["status"] = it
    }
}
