/*
 * Stores this row's id into the shared detail-id state when invoked.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class SelectDetailAction(
    private val id: String,
    private val detailIdState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        detailIdState.value = id
    }
}
