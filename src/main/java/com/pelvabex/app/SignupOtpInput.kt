/*
 * Text-field handler that stores the typed OTP unchanged in shared state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class SignupOtpInput(private val otpState: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) { otpState.value = v }
}
