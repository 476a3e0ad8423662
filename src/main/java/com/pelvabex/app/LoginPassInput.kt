/*
 * Text-field handler that stores the typed password unchanged in shared state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class LoginPassInput(private val passState: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) { passState.value = v }
}
