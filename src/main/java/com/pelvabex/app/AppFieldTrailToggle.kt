/*
 * Each call inverts the shared boolean, so two taps restore the original state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

/** Flips the field's show state when the trailing icon is tapped. */
class AppFieldTrailToggle(private val show: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        show.value = !show.value
    }
}
