/*
 * Copies each typed title into the shared title state the save step reads.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

private class TitleChanged(
    private val titleState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        titleState.value = it
    }
}
