/*
 * Copies each edit of the details field into detailsState untrimmed; trimming happens on save.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class DetailsFieldChange(private val detailsState: MutableState<String>): (String) -> Unit {
    override fun invoke(v: String) { detailsState.value = v }
}
