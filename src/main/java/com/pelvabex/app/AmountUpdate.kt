/*
 * Callback that writes each incoming string into the shared map under the fixed key "amount".
 */
package com.pelvabex.app

import androidx.compose.runtime.snapshots.SnapshotStateMap

class AmountUpdate(private val vals: SnapshotStateMap<String, String>) : (String) -> Unit {
    override fun invoke(v: String) {
        vals["amount"] = v
    }
}
