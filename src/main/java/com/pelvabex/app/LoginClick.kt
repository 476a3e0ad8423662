/*
 * Login button handler that checks the mobile and password held in shared state, then calls the
 * login API in a coroutine and raises the loading flag around the call. On success it saves the
 * user, calls syncFcm and navigates home. On failure it shows the server message, or a default
 * message.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoginClick(
    private val scope: CoroutineScope,
    private val mobileState: MutableState<String>,
    private val passState: MutableState<String>,
    private val errState: MutableState<String?>,
    private val canBio: Boolean,
    private val onHome: () -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val bioState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The network is reached only with a full ten-digit number and a non-empty password.
        // Anything else sets a prompt message and launches nothing.
        if (mobileState.value.length == 10 && passState.value.isNotEmpty()) {
            scope.launch {
                // The old error is cleared first, so a stale message does not stay on screen while
                // loading.
                loadingState.value = true; errState.value = null
                val r = safe { Net.api.login(mobileState.value, passState.value) }
                loadingState.value = false
                val data = r.data
                // Biometric login is only remembered when the user opted in and the device supports it.
                if (r.success && data != null) { Prefs.saveUser(data, bioState.value && canBio); syncFcm(); onHome() }
                else errState.value = r.message ?: "Login failed"
            }
        } else errState.value = "Enter your mobile number and password"
    }
}
