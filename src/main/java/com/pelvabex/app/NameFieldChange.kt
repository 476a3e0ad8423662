/*
 * Writes each edit of the customer name field into nameState unchanged.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class NameFieldChange(private val nameState: MutableState<String>): (String) -> Unit {
    override fun invoke(v: String) { nameState.value = v }
}
