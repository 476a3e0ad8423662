/*
 * Email field handler that trims whitespace at both ends on every change, so spaces typed there
 * never stick.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class SignupEmailInput(private val emailState: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) { emailState.value = v.trim() }
}
