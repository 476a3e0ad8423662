/*
 * Text-field handler that stores the typed signup name unchanged in shared state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class SignupNameInput(private val nameState: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) { nameState.value = v }
}
