/*
 * Copies each edited details string straight into the shared details state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

private class DetailsChanged(
    private val detailsState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        detailsState.value = it
    }
}
