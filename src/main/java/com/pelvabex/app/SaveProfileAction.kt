/*
 * Runs the profile save through safe. It sets the loading flag around the suspend call and always
 * shows the returned message.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun saveProfileAction(
    loading: MutableState<Boolean>,
    name: MutableState<String>,
    email: MutableState<String>,
    msg: MutableState<String?>
) {
    loading.value = true
    val res = safe { saveProfileRequest(name, email) }
    loading.value = false
    msg.value = res.message

    // Prefs is written only after success, with name and email trimmed the same way as the
    // request.
    if (!res.success) return
    Prefs.name = name.value.trim()
    Prefs.email = email.value.trim()
}
