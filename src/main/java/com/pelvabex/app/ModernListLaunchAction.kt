/*
 * Turns a bulk delete into a no-argument callback. Each call launches deleteSelected in the given
 * scope and returns without waiting for the deletes.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ModernListLaunchAction(
    private val scope: CoroutineScope,
    private val ids: List<String>,
    private val selected: SnapshotStateList<String>,
    private val mod: Mod,
    private val delIds: MutableState<List<String>?>,
    private val detailId: MutableState<String?>,
    private val reload: MutableIntState
) : () -> Unit {
    /**
     * The .let {} discards the launched Job, so invoke returns Unit as the function type requires.
     */
    override fun invoke() = scope.launch { deleteSelected(ids, selected, mod, delIds, detailId, reload) }.let {}
}
