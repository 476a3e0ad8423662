/*
 * Submits a password change through safe. It sets the loading flag around the call and shows the
 * response message whether the call succeeds or fails.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun changePasswordAction(
    loading: MutableState<Boolean>,
    old: MutableState<String>,
    nw: MutableState<String>,
    msg: MutableState<String?>,
    cf: MutableState<String>
) {
    loading.value = true
    val res = safe { changePasswordRequest(old, nw) }
    loading.value = false
    msg.value = res.message
    if (!res.success) return

    // The fields, including the confirmation cf, which is never sent, are cleared only on success.
    old.value = ""
    nw.value = ""
    cf.value = ""
}
