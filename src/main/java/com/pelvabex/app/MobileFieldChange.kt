/*
 * Stores the mobile field's raw input in mobileState; digits are checked only on save.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class MobileFieldChange(private val mobileState: MutableState<String>): (String) -> Unit {
    override fun invoke(v: String) { mobileState.value = v }
}
