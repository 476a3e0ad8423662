/*
 * Suspending OTP request for the email held in state at call time.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun sendOtpRequest(
    email: MutableState<String>,
) = Net.api.sendOtp(email.value)
