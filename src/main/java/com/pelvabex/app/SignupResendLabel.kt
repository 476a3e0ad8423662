/*
 * Composable label that reads cooldownState on each recomposition. At 30 it shows "Resend OTP in
 * 30s", and at zero or below it shows plain "Resend OTP", in bold.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight

class SignupResendLabel(private val cooldownState: MutableIntState) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            if (cooldownState.intValue > 0) "Resend OTP in ${cooldownState.intValue}s" else "Resend OTP",
            fontWeight = FontWeight.Bold
        )
    }
}
