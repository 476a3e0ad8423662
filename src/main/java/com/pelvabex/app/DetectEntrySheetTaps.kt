/*
 * Turns every tap on the pointer input region into one onClose call.
 */
package com.pelvabex.app

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectEntrySheetTaps(onClose: () -> Unit) {
    detectTapGestures(onTap = { onClose() })
}
