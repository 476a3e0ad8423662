/*
 * Sets dateOnState from the toggle, which shows or hides the date field.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class DateOnChange(private val dateOnState: MutableState<Boolean>): (Boolean) -> Unit {
    override fun invoke(v: Boolean) { dateOnState.value = v }
}
