/*
 * Click handler that passes its scope and its loading, error, email, step, cooldown and OTP state
 * straight to sendSignupOtp on each click. It holds no logic of its own.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class SignupSendOtpClick(
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val errState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val stepState: MutableIntState,
    private val cooldownState: MutableIntState,
    private val otpState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        sendSignupOtp(scope, loadingState, errState, emailState, stepState, cooldownState, otpState)
    }
}
