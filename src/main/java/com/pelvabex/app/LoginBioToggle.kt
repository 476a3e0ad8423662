/*
 * Switch handler that records the biometric-login choice in shared state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class LoginBioToggle(private val bioState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) { bioState.value = v }
}
